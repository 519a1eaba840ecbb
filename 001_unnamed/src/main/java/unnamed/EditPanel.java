package unnamed;

import java.awt.event.ItemEvent;

/**
 * An edit panel that reacts to its choices (ItemChangeListener7, PanelItemForwarder).
 */
interface EditPanel
{
	/**
	 * Called with the item events that listeners forward to the panel.
	 */
	public void onItemStateChanged(ItemEvent e);
}
