/*
 * Action listener that ignores the event and calls performAction on the ActionHandler2 it was
 * built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener
    implements ActionListener
{
    private final ActionHandler2 owner;

    ForwardingActionListener(ActionHandler2 actionhandler)
    {
        owner = actionhandler;
    }

    public final void actionPerformed(ActionEvent e)
    {
        owner.performAction();
    }
}
