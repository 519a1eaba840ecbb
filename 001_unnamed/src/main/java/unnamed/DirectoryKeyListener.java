package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyAdapter;

/**
 * Keys typed in the decrypt dialog's folder field.
 */
class DirectoryKeyListener extends KeyAdapter
{
	private final RestoreProgressDialog owner;

	DirectoryKeyListener(RestoreProgressDialog owner)
	{
		this.owner = owner;
	}

	public final void keyReleased(KeyEvent e)
	{
		// Handled on release so the field's text already contains the key.
		owner.onDirectoryKeyed(e);
	}
}
