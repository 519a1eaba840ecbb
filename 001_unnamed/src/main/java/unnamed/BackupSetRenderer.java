package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a backup set of the restore tab's tree with the icon of its type.
 */
class BackupSetRenderer extends DefaultTreeCellRenderer
{
	BackupSetRenderer(BackupSetTreePanel panel)
	{
	}

	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Root and placeholder nodes hold no BackupSet.
		Object item = value instanceof BackupSetTreeNode ? ((BackupSetTreeNode) value).getUserObject() : null;
		// Null replaces the default folder and leaf icon, so those nodes are drawn with no icon.
		setIcon(item instanceof BackupSet ? tu.getIcon((BackupSet) item) : null);
		return this;
	}
}
