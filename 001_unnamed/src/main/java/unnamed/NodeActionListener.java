package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the clicks of a FileChooserPanel's Change button to the panel.
 */
class NodeActionListener implements ActionListener
{
	private final FileChooserPanel owner;

	NodeActionListener(FileChooserPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The panel handles the click; this listener keeps no state.
		owner.onChangeClicked(e);
	}
}
