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
	 * Only DatabaseNode selections open an item; other nodes, or no selection, are ignored.
	 */
	public final void actionPerformed(ActionEvent e) {
		DefaultMutableTreeNode node = panel.databaseTree.getSelectedNode();
		if (node instanceof DatabaseNode)
		{
			// Opens the selected node's item in the "SIMPLE" mode.
			panel.openItem(((DatabaseNode) node).getItemName(), ((DatabaseNode) node).getItemPath(), "SIMPLE");
		}
	}
}
