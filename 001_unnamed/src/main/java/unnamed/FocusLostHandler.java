/*
 * Hands every focus-lost event to its owner's onFocusLost method; other focus events keep
 * FocusAdapter's empty handling.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * handles the focus lost events
 */
class FocusLostHandler
    extends FocusAdapter{

  private FocusOwner owner;

  FocusLostHandler ( FocusOwner owner ){
    this.owner = owner;
  }

  public final void focusLost ( FocusEvent e ){
    owner.onFocusLost ( e );
  }

}
