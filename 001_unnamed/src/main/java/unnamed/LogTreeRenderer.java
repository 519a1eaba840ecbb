package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each node of the log tree with its icon (a set's type, or a run date) and its label.
 */
class LogTreeRenderer extends DefaultTreeCellRenderer
{
	private final LogTreePanel owner;

	LogTreeRenderer(LogTreePanel owner)
	{
		this.owner = owner;
	}

	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean focused)
	{
		// The super call sets the text, colours and default icon. Only the font and icon are
		// changed after it.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
		setFont(owner.tree.getFont());
		// Only SourceTreeNode values get their own icon. Other nodes keep the default leaf or
		// folder icon.
		if (value instanceof SourceTreeNode)
			setIcon(((SourceTreeNode) value).getIcon());
		return this;
	}
}
