/*
 * Passes every item-state change it receives to ItemChangeHandler.onItemStateChanged on the
 * handler given at construction.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemEventForwarder implements ItemListener {
    private ItemChangeHandler delegate;

    ItemEventForwarder(ItemChangeHandler delegate) {
        this.delegate = delegate;
    }

    public final void itemStateChanged(ItemEvent event) {
        delegate.onItemStateChanged(event);
    }
}
