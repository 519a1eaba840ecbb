package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sends tab change events on to the main frame.
 */
class ChangeHandler implements ChangeListener
{
	private MainFrame controller;

	ChangeHandler(MainFrame p_main)
	{
		controller = p_main;
	}

	/**
	 * Forwards the change event to the main frame
	 */
	public final void stateChanged(ChangeEvent ev)
	{
		controller.tabChanged(ev);
	}
}
