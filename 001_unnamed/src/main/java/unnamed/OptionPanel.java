package unnamed;

import java.awt.event.ItemEvent;

/**
 * An option panel that reacts to its choices (ItemChangeListener5).
 */
interface OptionPanel
{
	/**
	 * Called with each state change of the panel's choice controls.
	 */
	public void onItemStateChanged(ItemEvent e);
}
