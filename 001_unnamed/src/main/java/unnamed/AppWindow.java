package unnamed;

import java.awt.event.WindowEvent;

/**
 * A window that handles its own closing (WindowCloseAdapter5, WindowCloseAdapter6).
 */
interface AppWindow
{
	public void handleClose();

	public void onWindowClosing(WindowEvent e);
}
