/*
 * Forwards focus-gained events to MainFrame.tabFocusGained; other focus events keep FocusAdapter's
 * empty defaults.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedAdapter extends FocusAdapter
{
   private MainFrame owner;

   FocusGainedAdapter(MainFrame owner)
   {
      this.owner = owner;
   }

   public final void focusGained(FocusEvent e)
   {
      owner.tabFocusGained(e);
   }
}
