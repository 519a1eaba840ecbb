/*
 * Mirrors a checkbox's selection onto the owning BackupOptionsPanel. Selecting enables the panel's
 * options component and its option controls, and deselecting disables both.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckboxStateListener implements ItemListener
{
    final private BackupOptionsPanel owner;

    CheckboxStateListener(BackupOptionsPanel owner)
    {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent evt)
    {
        // The change is acted on only while the owner's suppressEvents flag is true; when it is
        // false the event is dropped.
        if(!owner.suppressEvents) return;

        if(evt.getStateChange() == ItemEvent.SELECTED)
        {
            // options may be null, so it is checked first; setOptionsEnabled is called in either
            // case.
            if(owner.options != null)
                owner.options.setEnabled(true);
            
            owner.setOptionsEnabled(true);
        }
        else
        {
            if(owner.options != null)
                owner.options.setEnabled(false);
            
            owner.setOptionsEnabled(false);
        }
    }
}
