/*
 * Writes a checkbox's state into the owning BackupOptionsPanel's options: a SELECTED change
 * enables overlap and any other state change disables it.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OverlapToggleListener implements ItemListener {
    private final BackupOptionsPanel owner;

    OverlapToggleListener(BackupOptionsPanel panel) {
        owner = panel;
    }

    public final void itemStateChanged(ItemEvent event) {
        if (!owner.suppressEvents) {
            return;
        }

        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.options.setOverlapEnabled(true);
        } else {
            owner.options.setOverlapEnabled(false);
        }
    }
}
