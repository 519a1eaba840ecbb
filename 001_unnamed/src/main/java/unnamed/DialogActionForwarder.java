/*
 * As an ActionListener, hands every action event to onOkClicked on the MessageDialog given at
 * construction, whichever component fired it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Forwards action events to the MessageDialog.
 */
class DialogActionForwarder implements ActionListener 
{
    private MessageDialog owner;
    
    DialogActionForwarder(final MessageDialog owner)
    {
        this.owner = owner;
    }
    
    public final void actionPerformed(final java.awt.event.ActionEvent place) 
    {
        owner.onOkClicked(place);    
    }
}
