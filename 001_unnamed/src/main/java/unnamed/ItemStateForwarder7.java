/*
 * Hands every item state change straight to the ItemPanelHandler's onItemStateChanged.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder7 implements ItemListener
{
	private ItemPanelHandler handler;

	ItemStateForwarder7(ItemPanelHandler handler)
	{
		this.handler = handler;
	}

	public final void itemStateChanged(ItemEvent event)
	{
		this.handler.onItemStateChanged(event);
	}
}
