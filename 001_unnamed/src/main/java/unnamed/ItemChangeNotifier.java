/*
 * Relays each item event, unfiltered, to ArchivedLogDeletionPanel.onItemChanged, which decides
 * what the change means for that panel.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeNotifier implements ItemListener 
{
   private ArchivedLogDeletionPanel owner;

   ItemChangeNotifier(ArchivedLogDeletionPanel owner) 
   {
      this.owner = owner;
   }

   public final void itemStateChanged(ItemEvent e) 
   {
      owner.onItemChanged(e);
   }
}
