/*
 * Passes every item state change unchanged to the OptionPanel given at construction, through
 * onItemStateChanged.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener5 implements ItemListener {
    ItemChangeListener5(OptionPanel panel) {
        this.panel = panel;
    }

    public final void itemStateChanged(ItemEvent evt) {
        panel.onItemStateChanged(evt);
    }

    private OptionPanel panel;
}
