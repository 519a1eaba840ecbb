/*
 * Adapts ItemListener to RetentionPanel by passing every item event, unchanged, to the panel's
 * onModeChanged method.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the panel.
 */
class ItemStateForwarder implements ItemListener {
    private RetentionPanel delegate;

    ItemStateForwarder(final RetentionPanel delegate) {
        this.delegate = delegate;
    }

    public final void itemStateChanged(final ItemEvent event) {
        delegate.onModeChanged(event);
    }
}
