/*
 * Calls confirmSelection on the dialog for every action event from the control it is attached to.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectDbTypeActionListener implements ActionListener
{
	private final JSelectBasicDBTypeDialog dialog;

	SelectDbTypeActionListener(JSelectBasicDBTypeDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.confirmSelection();
	}
}
