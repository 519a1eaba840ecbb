/*
 * Passes every item-state event to OptionsPanel2.onItemStateChanged unchanged, leaving the panel
 * to filter by source or state.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeForwarder2 implements ItemListener
{
   private OptionsPanel2 owner;

   ItemChangeForwarder2(OptionsPanel2 owner)
   {
      this.owner = owner;
   }

   public final void itemStateChanged(ItemEvent e)
   {
      owner.onItemStateChanged(e);
   }
}
