package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeNodeActionListener implements ActionListener
{
	private final DatabasePanel panel;

	TreeNodeActionListener(DatabasePanel panel) {
		this.panel = panel;
	}

	/**
	 * Sets the recovery model of the database the menu was opened on to SIMPLE; other nodes are
	 * ignored.
	 */
	public final void actionPerformed(ActionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) panel.selectMenu.getSelectedNode();
		if (node instanceof DatabaseNode)
		{
			panel.setRecoveryModel(((DatabaseNode) node).getInstanceName(), ((DatabaseNode) node).getDatabase(), "SIMPLE");
		}
	}
}
