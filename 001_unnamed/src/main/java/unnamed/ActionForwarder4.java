package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forward UI action events to an event handler.
 * 
 */
class ActionForwarder4 implements ActionListener
{
	private PanelEventHandler hdlr;

	ActionForwarder4(PanelEventHandler hdlr)
	{
		this.hdlr = hdlr;
	}

	public final void actionPerformed(ActionEvent ae)
	{
		// Action events are passed on unchanged, on the caller's thread.
		hdlr.handleActionEvent(ae);
	}
}
