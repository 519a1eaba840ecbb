package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * F5 in the restore tab's backup set tree reloads it, as its refresh button does.
 */
class KeyHandler extends KeyAdapter
{
	private final BackupSetTreePanel owner;

	KeyHandler(BackupSetTreePanel owner)
	{
		this.owner = owner;
	}

	public final void keyPressed(KeyEvent e)
	{
		// Only F5 is handled; every other key is ignored.
		if (e.getKeyCode() == KeyEvent.VK_F5)
		{
			owner.refresh();
		}
	}
}
