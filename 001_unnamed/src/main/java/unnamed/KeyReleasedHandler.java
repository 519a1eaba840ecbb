/*
 * Passes each key release on to the decrypt wizard; other key events keep KeyAdapter's empty
 * defaults.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleasedHandler extends KeyAdapter
{
	private DecryptWizard wizard = null;

	KeyReleasedHandler(DecryptWizard aWizard)
	{
		wizard = aWizard;
	}

	public final void keyReleased(KeyEvent e)
	{
		wizard.handleKeyReleased(e);
	}
}
