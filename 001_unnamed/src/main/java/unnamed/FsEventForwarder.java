package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The buttons of the decrypt dialog.
 */
class FsEventForwarder implements ActionListener
{
	private final RestoreProgressDialog owner;

	FsEventForwarder(RestoreProgressDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.onButtonAction(e);
	}
}
