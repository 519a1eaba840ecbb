/*
 * Routes button clicks from a ScheduleList to its handlers by checking which of the owner's
 * buttons fired; events from any other source are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRouter implements ActionListener
{
    private final ScheduleList owner;

    ActionRouter(ScheduleList owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        // Sources are matched by identity against the owner's buttons: add leads to
        // okButtonPressed, remove to cancelButtonPressed and properties to helpButtonPressed.
        if (source == owner.addButton)
        {
            owner.okButtonPressed(ae);
        }
        else if (source == owner.removeButton)
        {
            owner.cancelButtonPressed(ae);
        }
        else if (source == owner.propertiesButton)
        {
            owner.helpButtonPressed(ae);
        }
    }
}
