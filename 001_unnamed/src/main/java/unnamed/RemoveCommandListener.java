package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The command panel's the Remove button: removes the selected command.
 */
class RemoveCommandListener implements ActionListener
{
	private final CommandPanel owner;

	RemoveCommandListener(CommandPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The event itself is not read; only the owner's selection decides what is removed.
		owner.removeSelected();
	}
}
