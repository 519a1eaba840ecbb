/*
 * Passes each item state change it receives straight to the ItemChangeHandler owner's
 * handleItemChange method.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener2 implements ItemListener
{
    private ItemChangeHandler owner;

    ItemChangeListener2(ItemChangeHandler invoker)
    {
        this.owner = invoker;
    }

    public final void itemStateChanged(ItemEvent event)
    {
        this.owner.handleItemChange(event);
    }
}
