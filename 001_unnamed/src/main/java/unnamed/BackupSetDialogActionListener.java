/*
 * Passes each action event it receives on to its BackupSetDialogBase by calling handleAction; the
 * event object is not inspected and the target is set once at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupSetDialogActionListener implements ActionListener {
    //~ Instance/static variables --------------------------------------------------------------------

    private final BackupSetDialogBase target;

    BackupSetDialogActionListener(BackupSetDialogBase target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent ae) {
        target.handleAction();
    }
}
