/*
 * Passes each item state change to the handler's handleItemStateChanged, so the handler need not
 * implement ItemListener itself.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Adapts ItemListener.
 */
class ItemForwarder
	implements ItemListener
{
	private ItemPanelHandler target;

	ItemForwarder(ItemPanelHandler target)
	{
		this.target = target;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		target.handleItemStateChanged(e);
	}
}
