/*
 * Passes every action event unchanged to handleToolBarAction on the MainFrame given at
 * construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Proxy class for MainFrame
 */
class ButtonActionForwarder implements ActionListener 
{
    private MainFrame owner;
    
    ButtonActionForwarder(MainFrame owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) 
    {
        owner.handleToolBarAction(e);
    }
}
