package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The command panel's the Properties button: edits the selected command.
 */
class EditCommandListener implements ActionListener
{
	private final CommandPanel owner;

	EditCommandListener(CommandPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Whatever the event, the owner edits its currently selected command.
		owner.editSelected();
	}
}
