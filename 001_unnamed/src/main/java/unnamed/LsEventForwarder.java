/*
 * Forwards every action event it receives, unchanged, to the owning restore dialog's handleAction,
 * keeping no state but that dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The buttons of the restore dialog.
 */
class LsEventForwarder implements ActionListener
{
	private final RestoreDialog owner;

	LsEventForwarder(RestoreDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.handleAction(e);
	}
}
