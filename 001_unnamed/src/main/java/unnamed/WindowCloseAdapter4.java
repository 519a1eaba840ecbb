/*
 * Calls the owner's closeWindow when the window being closed is the owner itself; closing events
 * from other windows are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter4
  extends WindowAdapter {

  WindowCloseAdapter4(ActionHandler2 h) {
    owner = h;
  }

  public final void windowClosing(WindowEvent e) {
    Object source = e.getSource();
    if (source == owner) owner.closeWindow();
  }

  private final ActionHandler2 owner;
}
