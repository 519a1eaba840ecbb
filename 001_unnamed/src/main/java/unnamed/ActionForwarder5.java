/*
 * Swing action listener that forwards every action event to performAction on its ActionPanel and
 * ignores the event object.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder5 implements ActionListener {
	private final ActionPanel target;

	ActionForwarder5(ActionPanel listener) {
		target = listener;
	}

	public final void actionPerformed(ActionEvent e) {
		target.performAction();
	}
}
