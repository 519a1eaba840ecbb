package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each node of the backup set tree with the icon of its type (BackupTreeNode.getIcon) and
 * its name: a set node shows the set's name, any other node its label.
 */
class BackupSetTreeRenderer extends DefaultTreeCellRenderer
{
	private final BackupSetTreePanel2 owner;

	BackupSetTreeRenderer(BackupSetTreePanel2 owner)
	{
		this.owner = owner;
	}

	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean focused)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
		// Taken on every call, so a font set on the tree later also reaches its cells.
		setFont(owner.tree.getFont());
		if (value instanceof BackupTreeNode)
		{
			BackupTreeNode node = (BackupTreeNode) value;
			Object userObject = node.getUserObject();
			// Only a set replaces the text; other nodes keep the label that the superclass took
			// from toString.
			if (userObject instanceof BackupSet)
				setText(((BackupSet) userObject).getName());
			// The node's icon is set even when it is null, which removes the default icon.
			setIcon(node.getIcon());
		}
		return this;
	}
}
