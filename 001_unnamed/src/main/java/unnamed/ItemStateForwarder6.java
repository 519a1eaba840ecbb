package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * ItemListener that hands every item event to an ItemChangeHandler unchanged.
 */
class ItemStateForwarder6 implements ItemListener {

        private ItemChangeHandler target;

        ItemStateForwarder6(ItemChangeHandler handler) {
                target = handler;
        }

        public final void itemStateChanged(ItemEvent evt) {
                target.itemChanged(evt);
        }
}
