/*
 * Closes the database-type dialog through its own closeDialog when the window is closing, and
 * ignores closing events whose source is any other window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DBTypeDialogWindowListener extends WindowAdapter {
    private final JSelectBasicDBTypeDialog dialog;

    DBTypeDialogWindowListener(JSelectBasicDBTypeDialog jselectbasicdbtypedialog) {
        dialog = jselectbasicdbtypedialog;
    }

    public final void windowClosing(WindowEvent windowevent) {
        if (windowevent.getSource() == dialog) {
            dialog.closeDialog();
        }
    }
}
