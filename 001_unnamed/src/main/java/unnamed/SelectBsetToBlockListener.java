package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Select Backup Set to Block Dialog - Event Listener
 */
class SelectBsetToBlockListener implements ActionListener {

	private final JSelectBsetToBlockDialog owner;

	SelectBsetToBlockListener( JSelectBsetToBlockDialog owner ) {
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e ) {
		// Every action event, whatever its source, confirms the selection.
		owner.confirmSelection();
	}
}
