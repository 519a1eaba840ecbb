package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// action listener for the SQL type dialog
class SqlTypeDialogButtonListener implements ActionListener {

	private final JSelectSQLTypeDialog dialog;

	/**
	 * Keeps the dialog so each button action is passed to it.
	 */
	SqlTypeDialogButtonListener(JSelectSQLTypeDialog dialog0) {
		dialog = dialog0;
	}

	public final void actionPerformed(ActionEvent event0) {
		// forward the action to the dialog
		JSelectSQLTypeDialog.handleAction(dialog);
	}

}
