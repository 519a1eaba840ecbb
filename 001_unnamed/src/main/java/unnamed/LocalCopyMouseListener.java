package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the local copy line of the backup confirm dialog chooses the offsite backup it goes
 * with.
 */
class LocalCopyMouseListener extends MouseAdapter
{
	private final BackupConfirmDialog owner;

	LocalCopyMouseListener(BackupConfirmDialog owner)
	{
		this.owner = owner;
	}

	public final void mouseClicked(MouseEvent e)
	{
		// Any click, single or double, selects the plain offsite backup.
		owner.plainRadio.setSelected(true);
	}
}
