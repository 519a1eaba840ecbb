/*
 * Asks the target LogPanel2 to refresh its buttons on every key release and does nothing else.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelKeyListener extends KeyAdapter {
	private final LogPanel2 target;
	
	PanelKeyListener(LogPanel2 target) {
		super();
		this.target = target;
	}

	public final void keyReleased(KeyEvent e) {
		target.refreshButtons();
	}
}
