/*
 * Forwards a button's action event to the wizard controller's cancel and ignores the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener
{
    private final WizardController owner;

    CancelActionListener(WizardController owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event)
    {
        owner.cancel();
    }
}
