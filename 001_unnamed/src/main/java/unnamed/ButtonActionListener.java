/*
 * Dispatches clicks from the five buttons of an OverwriteConfirmDialog to that dialog's handler
 * methods, choosing the handler by which button field the event source is.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
    private final OverwriteConfirmDialog owner;

    ButtonActionListener(OverwriteConfirmDialog dialog) {
        owner = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        // Sources are compared by identity, so an event from any other component matches no branch
        // and is ignored.
        Object source = event.getSource();
        if (source == owner.noButton) {
            owner.onNo(event);
        } else if (source == owner.yesToAllButton) {
            owner.onYesToAll(event);
        } else if (source == owner.yesButton) {
            owner.onYes(event);
        } else if (source == owner.noToAllButton) {
            owner.onDismiss(event);
        } else if (source == owner.cancelButton) {
            owner.onCancel(event);
        }
    }
}
