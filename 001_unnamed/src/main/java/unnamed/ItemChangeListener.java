/*
 * Passes every item-state change of the control it is attached to on to the destination panel's
 * onRemoveTempChanged handler.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    private DestinationPanel panel;

    ItemChangeListener(DestinationPanel panel) {
        this.panel = panel;
    }

    public final void itemStateChanged(ItemEvent e) {
        panel.onRemoveTempChanged(e);
    }

}
