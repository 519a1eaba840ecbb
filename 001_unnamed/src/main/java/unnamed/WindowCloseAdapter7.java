package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes window closing events on to the main frame.
 */
class WindowCloseAdapter7 extends WindowAdapter {
	/**
	 * Only windowClosing is overridden. Other window events use WindowAdapter's empty methods.
	 */
	private MainFrame owner;
	
	WindowCloseAdapter7(MainFrame owner) {
		this.owner = owner;
	}
	
	public final void windowClosing(WindowEvent e) {
		// Every window closing event is passed to the frame.
		owner.windowClosing(e);
	}
}
