/*
 * Forwards each action event it receives, unchanged, to the LotusStrings owner's
 * onPropertiesClicked handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder3 implements ActionListener
{
    private LotusStrings owner;

    ActionForwarder3(LotusStrings invoker)
    {
        this.owner = invoker;
    }

    public final void actionPerformed(ActionEvent event)
    {
        this.owner.onPropertiesClicked(event);
    }
}
