/*
 * Passes every item-state change it receives, unchanged, to the owning RestoreTreePanel's
 * onJobComboChanged method.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder2 implements ItemListener {
   private RestoreTreePanel owner;

   ItemStateForwarder2(RestoreTreePanel panel) {
      owner = panel;
   }

   public final void itemStateChanged(ItemEvent event) {
      owner.onJobComboChanged(event);
   }
}
