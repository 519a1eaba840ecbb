/*
 * Window listener that calls handleClose on its window when that window is closing; closing events
 * from any other source are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter5 extends WindowAdapter {
	private final AppWindow window;

	WindowCloseAdapter5(AppWindow win) {
		this.window = win;
	}

	public final void windowClosing(WindowEvent e) {
		if (e.getSource() == window) {
			window.handleClose();
		}
	}
}
