package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forward item state events to a panel event handler
 * 
 */
class ItemStateForwarder5 implements ItemListener
{
	private PanelEventHandler hdlr;

	ItemStateForwarder5(PanelEventHandler hdlr)
	{
		this.hdlr = hdlr;
	}

	public final void itemStateChanged(ItemEvent ie)
	{
		// Item events are passed on unchanged, on the caller's thread.
		hdlr.handleItemEvent(ie);
	}
}
