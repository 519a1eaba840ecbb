package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * F5 on the log tree reads the logs again, as its Refresh button does.
 */
class TreeKeyHandler extends KeyAdapter
{
	private final LogTreePanel owner;

	TreeKeyHandler(LogTreePanel owner)
	{
		this.owner = owner;
	}

	public final void keyReleased(KeyEvent e)
	{
		// Other keys are ignored. F5 refreshes even when a modifier is held.
		if (e.getKeyCode() == KeyEvent.VK_F5)
			owner.refresh();
	}
}
