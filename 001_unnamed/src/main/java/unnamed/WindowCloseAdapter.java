/*
 * When the user asks to close the window, calls the log panel's closeWindow; other window events
 * are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
	private final LogPanel2 logPanel;

	WindowCloseAdapter(LogPanel2 logPanel)  {
		this.logPanel = logPanel;
	}

	public final void windowClosing(WindowEvent e) {
		logPanel.closeWindow();
	}
}
