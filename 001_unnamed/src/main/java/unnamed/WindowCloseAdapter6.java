/*
 * Forwards window-closing events to RestoreDialog.onWindowClosing; other window events keep
 * WindowAdapter's empty defaults.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter6 extends WindowAdapter
{
   private RestoreDialog target;

   WindowCloseAdapter6(RestoreDialog target)
   {
      this.target = target;
   }

   public final void windowClosing(WindowEvent e)
   {
      target.onWindowClosing(e);
   }
}
