package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the command line and working directory of the command picked in the combo.
 */
class CommandSelectionListener implements ItemListener
{
	private final CommandPanel owner;

	CommandSelectionListener(CommandPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// A change in the combo fires a deselect and a select; only the select updates the detail,
		// so it shows once.
		if (e.getStateChange() == ItemEvent.SELECTED)
			owner.showSelectedDetail();
	}
}
