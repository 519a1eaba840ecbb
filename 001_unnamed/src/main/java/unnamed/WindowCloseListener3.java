/*
 * Closes the owning BaseDialog2 by calling its closeDialog method whenever the window reports that
 * it is closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener3 extends WindowAdapter {
   private final BaseDialog2 owner;

   WindowCloseListener3(BaseDialog2 wrapper) {
      owner = wrapper;
   }

   public final void windowClosing(WindowEvent event) {
      owner.closeDialog();
   }
}
