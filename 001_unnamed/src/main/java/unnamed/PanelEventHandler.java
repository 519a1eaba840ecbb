package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
 * A panel that takes the action and item events of its controls (ActionForwarder4,
 * ItemStateForwarder5): the decrypt dialog (RestoreProgressDialog).
 */
interface PanelEventHandler
{
	/**
	 * Receives the action events of the panel's controls.
	 */
	public void handleActionEvent(ActionEvent e);

	/**
	 * Receives the item events of the panel's controls.
	 */
	public void handleItemEvent(ItemEvent e);
}
