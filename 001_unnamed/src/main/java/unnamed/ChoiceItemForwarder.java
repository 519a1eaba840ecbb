package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards all ItemEvent received to the launcher instance.
 */
class ChoiceItemForwarder implements ItemListener {
    private BackupLauncher owner;

    ChoiceItemForwarder(BackupLauncher owner) {
        this.owner = owner;
    }
    /**
     * Every event is passed on unfiltered, both SELECTED and DESELECTED changes.
     */
    public final void itemStateChanged(ItemEvent itemevent) {
        owner.handleItemEvent(itemevent);
    }
}
