package unnamed;

import java.awt.event.ItemEvent;

/**
 * A window that reacts to its options (PanelItemListener, OptionItemListener): the backup confirm
 * dialog and the restore dialog.
 */
interface OptionHandler
{
	/**
	 * Called with each item change of the window's option controls.
	 */
	public void handleItemChange(ItemEvent e);
}
