package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder7 implements ItemListener
{
	private ItemPanelHandler handler;

	ItemStateForwarder7(ItemPanelHandler paramItemPanelHandler)
	{
		this.handler = paramItemPanelHandler;
	}

	public final void itemStateChanged(ItemEvent paramItemEvent)
	{
		this.handler.onItemStateChanged(paramItemEvent);
	}
}
