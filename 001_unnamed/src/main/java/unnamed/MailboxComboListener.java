package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MailboxComboListener implements ItemListener
{
    private final SettingsPanel owner;
    MailboxComboListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    public final void itemStateChanged(ItemEvent e)
    {
        // Acts only after a profile has been selected, so the initial filling of the combo does
        // not trigger a change.
        Object item = owner.profileCombo.getSelectedItem();
        if((item instanceof NameValuePair) && (owner.selectedProfile != null))
        {
            owner.onProfileChanged(((NameValuePair)item).getName());
        }
    }
}
