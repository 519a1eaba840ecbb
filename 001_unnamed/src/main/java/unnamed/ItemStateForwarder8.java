/*
 * Passes each item event unchanged to the handler given at construction, which does all the work.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder8
    implements ItemListener
{
    private ItemPanelHandler owner;

    ItemStateForwarder8(ItemPanelHandler itempanelhandler)
    {
        owner = itempanelhandler;
    }

    public final void itemStateChanged(ItemEvent itemevent)
    {
        owner.onItemStateChanged(itemevent);
    }
}
