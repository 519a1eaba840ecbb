/*
 * Hands the window-closing event to BsetDialog.onWindowClosing; every other window event keeps
 * WindowAdapter's empty default.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter8 extends WindowAdapter
{
   private final BsetDialog owner;

   WindowCloseAdapter8(BsetDialog owner)
   {
      this.owner = owner;
   }

   public final void windowClosing(WindowEvent e)
   {
      owner.onWindowClosing();
   }
}
