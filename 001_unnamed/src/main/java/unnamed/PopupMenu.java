package unnamed;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * Context menu of a tree: it remembers the node it was opened on, which its actions then work on.
 */
public class PopupMenu extends JPopupMenu
{
	/**
	 * Null until a node is set; it stays set after the menu closes, until it is set again.
	 */
	private TreeNode node = null;

	public final void setTargetNode(TreeNode node)
	{
		this.node = node;
	}

	/**
	 * Same as setTargetNode.
	 */
	public final void setNode(TreeNode node)
	{
		setTargetNode(node);
	}

	public final TreeNode getSelectedNode()
	{
		return node;
	}

	/**
	 * Returns the single remembered node, not a list.
	 */
	public final TreeNode getSelectedItems()
	{
		return node;
	}
}
