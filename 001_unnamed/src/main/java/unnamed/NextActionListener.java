/*
 * Forwards a button's action event to the encryption settings dialog's applyAndClose and ignores
 * the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextActionListener implements ActionListener
{
    private final EncryptSettingDialog owner;

    NextActionListener(EncryptSettingDialog owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event)
    {
        owner.applyAndClose();
    }
}
