package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyAdapter;

/**
 * Keys typed in the restore dialog's folder field.
 */
class PathKeyListener extends KeyAdapter
{
	private final RestoreDialog owner;

	PathKeyListener(RestoreDialog owner)
	{
		this.owner = owner;
	}

	public final void keyReleased(KeyEvent e)
	{
		owner.onKeyReleased(e);
	}
}
