package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the Offsite Backup label of the backup confirm dialog chooses that destination.
 */
class OffsiteTitleMouseListener extends MouseAdapter
{
	private final BackupConfirmDialog owner;

	OffsiteTitleMouseListener(BackupConfirmDialog owner)
	{
		this.owner = owner;
	}

	public final void mouseClicked(MouseEvent e)
	{
		// setSelected fires item events but no action event, unlike a real click on the radio
		// button.
		owner.plainRadio.setSelected(true);
	}
}
