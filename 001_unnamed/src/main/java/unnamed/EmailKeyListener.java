package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * An email address holds no spaces: the contact panel's email field takes none.
 */
class EmailKeyListener extends KeyAdapter
{
	EmailKeyListener(ContactPanel owner)
	{
	}

	public final void keyTyped(KeyEvent e)
	{
		// A consumed key event is not inserted into the field.
		if (Character.isWhitespace(e.getKeyChar()))
		{
			e.consume();
		}
	}
}
