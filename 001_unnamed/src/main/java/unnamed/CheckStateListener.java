package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for SELECTED ItemEvents and forwards them by calling
 * <code>handleItemSelected()</code> in <code>BackupController</code>.
 */
class CheckStateListener implements ItemListener {
    private final BackupController owner;

    CheckStateListener(BackupController backupController6) {
        owner = backupController6;
    }

    /**
     * Only SELECTED changes reach the controller; DESELECTED events are dropped, so unchecking
     * triggers nothing here.
     */
    public final void itemStateChanged(ItemEvent itemevent) {
        int i = itemevent.getStateChange();
        if (i == ItemEvent.SELECTED) {
            owner.handleItemSelected();
        }
    }
}
