/*
 * Passes every action event to the owning BackupController's performAction, without looking at the
 * event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionEventForwarder2 implements ActionListener
{
    final private BackupController owner;

    ActionEventForwarder2(BackupController owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        owner.performAction();
    }
}
