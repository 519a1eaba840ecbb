/*
 * Passes every action event it receives to BaseDialog.onAction on the dialog given at
 * construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionEventForwarder implements ActionListener {
    private BaseDialog delegate;

    ActionEventForwarder(BaseDialog delegate) {
        this.delegate = delegate;
    }

    public final void actionPerformed(ActionEvent event) {
        delegate.onAction(event);
    }
}
