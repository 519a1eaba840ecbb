package unnamed;

import java.awt.event.ItemEvent;

/**
 * An options panel that reacts to its check boxes (ItemChangeForwarder2).
 */
interface OptionsPanel2
{
	/**
	 * Called with each state change of the panel's check boxes.
	 */
	public void onItemStateChanged(ItemEvent e);
}
