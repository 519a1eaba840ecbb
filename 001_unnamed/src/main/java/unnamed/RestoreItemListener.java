package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The restore location radio buttons of the restore dialog.
 */
class RestoreItemListener implements ItemListener
{
	private final RestoreDialog owner;

	RestoreItemListener(RestoreDialog owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		owner.handleItemChange(e);
	}
}
