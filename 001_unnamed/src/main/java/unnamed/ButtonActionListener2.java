/*
 * Forwards every button action event to the handler's onButtonPressed, ignoring the event's
 * details.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener2 implements ActionListener
{
	private final ActionHandler2 handler;

	ButtonActionListener2(ActionHandler2 handler) {
		this.handler = handler;
	}

	public final void actionPerformed(ActionEvent evt) {
		handler.onButtonPressed();
	}
}
