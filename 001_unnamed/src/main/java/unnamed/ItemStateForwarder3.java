/*
 * Forwards each item state change event, unchanged, to the owning ItemOwnerPanel's
 * transferSizeChanged handler.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder3 implements ItemListener
{
    private ItemOwnerPanel owner;

    ItemStateForwarder3(ItemOwnerPanel owner)
    {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        owner.transferSizeChanged(e);
    }
}
