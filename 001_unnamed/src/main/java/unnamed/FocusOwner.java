package unnamed;

import java.awt.event.FocusEvent;

/**
 * A component that reacts when its field loses the focus (FocusLostHandler).
 */
interface FocusOwner
{
	/**
	 * Receives the focus-lost event of the owner's field.
	 */
	public void onFocusLost(FocusEvent e);
}
