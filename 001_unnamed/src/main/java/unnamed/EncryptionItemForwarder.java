/*
 * Forwards item events from an EncryptionPanel's default radio, custom radio and no-encryption
 * checkbox to hideDetails, showDetails and onModeChanged, matched by source identity.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionItemForwarder
  implements ItemListener
{

  private final EncryptionPanel owner;

  EncryptionItemForwarder(EncryptionPanel encryptionpanel)
  {
    owner = encryptionpanel;
  }

  public final void itemStateChanged(ItemEvent itemevent)
  {
    Object obj = itemevent.getSource();
    // Swing delivers both SELECTED and DESELECTED events here, and both kinds are forwarded.
    if(obj == owner.defaultRadio)
    {
      owner.hideDetails(itemevent);
    }
    else
    if(obj == owner.customRadio)
    {
      owner.showDetails(itemevent);
    }
    else
    if(obj == owner.noEncryptCheck)
    {
      owner.onModeChanged(itemevent);
    }
  }

}
