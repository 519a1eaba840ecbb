package unnamed;

import java.awt.event.ItemEvent;

/**
 * A panel that takes the item events its check boxes and lists pass on (ItemForwarder,
 * ItemStateForwarder7, ItemStateForwarder8, SelectionItemForwarder).
 */
interface ItemPanelHandler
{
	/**
	 * Implementations must provide all three methods, even when they handle them alike.
	 */
	public void handleItemStateChanged(ItemEvent e);

	public void onItemStateChanged(ItemEvent e);

	public void handleItemEvent(ItemEvent e);
}
