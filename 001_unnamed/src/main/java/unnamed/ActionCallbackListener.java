/*
 * Swing action listener that forwards every action event, whatever its source, to its
 * CommandPanel's performCommand.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionCallbackListener
  implements ActionListener {

  ActionCallbackListener(CommandPanel o) {
    owner = o;
  }

  public final void actionPerformed(ActionEvent event) {
    owner.performCommand();
  }

  private final CommandPanel owner;
}
