/*
 * Action listener that takes the panel's selected backup tree node and removes the backup set
 * named by that node's display name; nothing happens when no node is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectedItemOpenListener implements ActionListener {

	private final BackupSetTreePanel2 panel;

	SelectedItemOpenListener(BackupSetTreePanel2 panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		BackupTreeNode node = panel.selectedNodeOf(panel);
		if (node != null)
			BackupManager.removeBackupSet(node.getDisplayName());
	}
}
