/*
 * Routes the unzip dialog's button clicks to its browse, start and close steps by comparing the
 * event's source. Each key released where it listens re-enables the controls unless a copy runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The buttons of the unzip dialog, and the keys typed in its folder field.
 */
class BsetDialogListener extends KeyAdapter implements ActionListener
{
	private final BsetDialog owner;

	BsetDialogListener(BsetDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == owner.browseButton)
			owner.browse();
		else if (e.getSource() == owner.copyButton)
			owner.startCopy();
		else if (e.getSource() == owner.closeButton)
			owner.onWindowClosing();
	}

	public final void keyReleased(KeyEvent e)
	{
		// While a copy runs the controls stay off; otherwise Start comes back only once the folder
		// field holds text.
		if (!owner.running)
			owner.setControlsEnabled(true);
	}
}
