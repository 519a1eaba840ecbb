package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forward item state events to an Item panel handler
 * 
 */
class SelectionItemForwarder implements ItemListener
{
	private ItemPanelHandler hdlr;

	SelectionItemForwarder(ItemPanelHandler hdlr)
	{
		this.hdlr = hdlr;
	}

	public final void itemStateChanged(ItemEvent ie)
	{
		// Item events are passed on unchanged, on the caller's thread.
		hdlr.handleItemEvent(ie);
	}
}
