package unnamed;

import java.awt.event.ItemEvent;

/**
 * A panel that reacts to its choice (DelegatingItemListener).
 */
interface ChoicePanel
{
	/**
	 * Called with the item event of the panel's choice.
	 */
	public void onChoiceChanged(ItemEvent e);
}
