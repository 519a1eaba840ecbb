/*
 * Sends every item selection change from the components it is registered on to the handler's
 * updateState, so the handler can refresh.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener6 implements ItemListener
{
    private ButtonActionHandler panel;

    ItemChangeListener6(ButtonActionHandler parent)
    {
        this.panel = parent;
    }
    
    public final void itemStateChanged(ItemEvent event)
    {
    	panel.updateState();
    }
}
