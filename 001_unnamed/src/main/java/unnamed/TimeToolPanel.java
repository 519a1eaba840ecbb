package unnamed;

import java.awt.event.ItemEvent;

/**
 * A panel whose time choices report their changes (ItemChangeListener4).
 */
interface TimeToolPanel
{
	/**
	 * Receives the ItemEvent as the time choice reported it.
	 */
	public void timeItemChanged(ItemEvent e);
}
