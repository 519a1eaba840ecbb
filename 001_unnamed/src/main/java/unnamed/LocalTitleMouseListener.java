package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the Local Backup label of the backup confirm dialog chooses that destination.
 */
class LocalTitleMouseListener extends MouseAdapter
{
	/**
	 * A click on the label selects advancedRadio, as a click on the button itself would.
	 */
	private final BackupConfirmDialog owner;

	LocalTitleMouseListener(BackupConfirmDialog owner)
	{
		this.owner = owner;
	}

	public final void mouseClicked(MouseEvent e)
	{
		owner.advancedRadio.setSelected(true);
	}
}
