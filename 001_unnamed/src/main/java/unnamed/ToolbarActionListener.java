package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the backup confirm dialog.
 */
class ToolbarActionListener implements ActionListener {

	private BackupConfirmDialog owner;

	ToolbarActionListener( BackupConfirmDialog owner ) {
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e ) {
		// Every event goes to handleAction unchanged, whatever its source.
		owner.handleAction( e );
	}
}
