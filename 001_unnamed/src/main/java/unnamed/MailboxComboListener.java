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
        // Acts only on the panel of a set: the chosen install type's ini path is shown.
        Object item = owner.installCombo.getSelectedItem();
        if((item instanceof NameValuePair) && (owner.setting != null))
        {
            owner.updateIniPath(((NameValuePair)item).getName());
        }
    }
}
