/*
 * Forwards window-closing events to a RestoreProgressDialog's onWindowClosing; other window events
 * keep WindowAdapter's empty defaults.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseForwarder extends WindowAdapter {
  private RestoreProgressDialog target;

  WindowCloseForwarder(RestoreProgressDialog target) {
    this.target = target;
  }

  public final void windowClosing(WindowEvent event) {
    this.target.onWindowClosing(event);
  }
}
