/*
 * Passes every mouse-release event unchanged to the owning RestoreTreePanel's onTreeMouse method;
 * other mouse events are ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelReleaseHandler extends MouseAdapter {
   private RestoreTreePanel owner;

   PanelReleaseHandler(RestoreTreePanel panel) {
      owner = panel;
   }

   public final void mouseReleased(MouseEvent event) {
      owner.onTreeMouse(event);
   }
}
