/*
 * Forwards each action event it receives to its ActionPanel by calling performAction, ignoring the
 * event's details; the panel is fixed at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionPanelActionListener implements ActionListener {
    //~ Instance/static variables --------------------------------------------------------------------

    private final ActionPanel target;

    ActionPanelActionListener(ActionPanel target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent ae) {
        target.performAction();
    }
}
