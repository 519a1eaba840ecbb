/*
 * Forwards every action event it receives to the dialog's handleButtonAction, without looking at
 * the event's source or command.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener
	implements ActionListener
{
	private final JSelectBasicDBTypeDialog dialog;

	DialogActionListener(JSelectBasicDBTypeDialog jselectbasicdbtypedialog)
	{
		dialog = jselectbasicdbtypedialog;
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		dialog.handleButtonAction();
	}
}
