/*
 * Forwards every action event to BackupLauncher's handleAction, so the launcher gets AWT actions
 * without implementing ActionListener itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for BackupLauncher.
 *
 */
class ActionForwarder6 implements ActionListener
{
	private BackupLauncher target;

	ActionForwarder6(BackupLauncher target){
		this.target = target;
	}

	public final void actionPerformed(ActionEvent e)
	{
		target.handleAction(e);
	}
}
