package unnamed;

import java.awt.event.KeyEvent;

/**
 * A window that reacts to the keys pressed in it (KeyPressAdapter).
 */
interface WindowOwner
{
	/**
	 * Gets the KeyEvent itself, so the window can read the key code and modifiers.
	 */
	public void onKeyPressed(KeyEvent e);
}
