package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The refresh button of the restore tab's backup set tree.
 */
class ReloadAction implements ActionListener
{
	private final BackupSetTreePanel owner;

	ReloadAction(BackupSetTreePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Each click reloads through the owner. The event itself is not read.
		owner.refresh();
	}
}
