package unnamed;

import java.awt.event.ItemEvent;

/**
 * A panel that reacts to its options (OptionItemListener).
 */
interface OptionHandler
{
	public void handleItemChange(ItemEvent e);
}
