/*
 * Sends action events from the owning SourceTreeTopPanel's refresh button to onRefreshClicked;
 * events from any other source are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComponentActionListener2
  implements ActionListener {

  ComponentActionListener2(SourceTreeTopPanel o) {
    owner = o;
  }

  public final void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    if (source == owner.refreshButton) owner.onRefreshClicked(ae);
  }

  private final SourceTreeTopPanel owner;
}
