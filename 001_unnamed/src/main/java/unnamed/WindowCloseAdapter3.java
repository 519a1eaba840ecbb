package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowAdapter;

/**
 * Closing the restore dialog's window.
 */
class WindowCloseAdapter3 extends WindowAdapter
{
	private final RestoreDialog owner;

	WindowCloseAdapter3(RestoreDialog owner)
	{
		this.owner = owner;
	}

	public final void windowClosing(WindowEvent e)
	{
		owner.onWindowClosing(e);
	}
}
