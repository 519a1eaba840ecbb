/*
 * Passes selection changes to the owning panel's onSelectionChanged, but only those coming from
 * its scheduleList; events from other lists are dropped.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionForwarder
  implements ListSelectionListener {

  ListSelectionForwarder(BaseEditorPanel dp) {
    panel = dp;
  }

  public final void valueChanged(ListSelectionEvent event) {
    if (event.getSource() == panel.scheduleList) panel.onSelectionChanged(event);
  }

  private final BaseEditorPanel panel;
}
