package unnamed;

import java.awt.event.ItemEvent;

/**
 * A panel whose date choices report their changes (ItemChangeHandler2).
 */
interface DateToolPanel
{
	/**
	 * Called for every change of a date choice.
	 */
	public void dateItemChanged(ItemEvent e);
}
