/*
 * Sends every menu action event to the owning MainFrame's handleMenuAction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener
{
    private MainFrame owner;

    MenuActionListener(MainFrame owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event)
    {
        owner.handleMenuAction(event);
    }
}
