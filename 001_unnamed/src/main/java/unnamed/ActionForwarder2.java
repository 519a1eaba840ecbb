/*
 * Passes each action event it receives straight to the owning panel's browseDirectory method, with
 * no filtering of its own.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * forwards an action event to the panel
 */
class ActionForwarder2
    implements ActionListener {

  private ItemOwnerPanel owner;

  ActionForwarder2 ( ItemOwnerPanel owner ){
    this.owner = owner;
  }

  public final void actionPerformed ( ActionEvent e ){
    owner.browseDirectory ( e );
  }

}
