/*
 * Forwards every action event to the static JSelectSQLTypeDialog.performAction with the dialog
 * given at construction; the event itself is not used.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectSqlTypeActionListener implements ActionListener
{
    private final JSelectSQLTypeDialog dialog;

    SelectSqlTypeActionListener(JSelectSQLTypeDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        JSelectSQLTypeDialog.performAction(dialog);
		return;
	}
    // eof SelectSqlTypeActionListener
}
