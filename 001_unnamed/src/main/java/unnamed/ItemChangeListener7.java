/*
 * Sends each item selection change to the owning EditPanel's onItemStateChanged.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener7 implements ItemListener
{
    private EditPanel owner;

    ItemChangeListener7(EditPanel owner)
    {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent evt)
    {
        owner.onItemStateChanged(evt);
    }
}
