/*
 * Dispatches button clicks from a UserEditPanel to one of five panel handlers, chosen by comparing
 * the event source with the panel's button fields by identity.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserEditActionForwarder
  implements ActionListener
{

  private final UserEditPanel owner;

  UserEditActionForwarder(UserEditPanel usereditpanel)
  {
    owner = usereditpanel;
  }

  public final void actionPerformed(ActionEvent actionevent)
  {
    Object obj = actionevent.getSource();
    // A source that matches none of the five buttons, such as a button of another panel instance,
    // is ignored.
    if(obj == owner.addContactButton)
    {
      owner.showAddContactDialog(actionevent);
    }
    else
    if(obj == owner.removeContactButton)
    {
      owner.confirmRemoveContact(actionevent);
    }
    else
    if(obj == owner.propertiesButton)
    {
      owner.showContactPropertiesDialog(actionevent);
    }
    else
    if(obj == owner.changePasswordButton)
    {
      owner.showChangePasswordDialog(actionevent);
    }
    else
    if(obj == owner.changeDisplayNameButton)
    {
      owner.showChangeDisplayNameDialog(actionevent);
    }
  }

}
