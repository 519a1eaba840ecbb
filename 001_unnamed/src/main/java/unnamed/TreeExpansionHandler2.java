/*
 * Keeps an Exchange tree table in step with its tree's expansion.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * Lists the items of an Exchange mail folder when it is opened, and redraws the table.
 */
class TreeExpansionHandler2 implements TreeExpansionListener
{

	private final ExchangeTreePanel treePanel;

	TreeExpansionHandler2(ExchangeTreePanel p)
	{
		treePanel = p;
	}

	public final void treeExpanded(TreeExpansionEvent event)
	{
		TreePath path = event.getPath();
		if (path == null)
		{
			return;
		}

		DomainTreeNode node = (DomainTreeNode) path.getLastPathComponent();

		// The tree stays disabled under a busy cursor while children load on this thread, then the
		// model reloads from this node so the new children show.
		treePanel.disableTree();
		node.loadChildren();

		((MailTreeModel) treePanel.table.getTree().getModel()).reload(node);
		treePanel.enableTree();

		((TreeTableModel) treePanel.table.getModel()).fireTableDataChanged();
	}

	/**
	 * Collapsing hides rows, so the table is refreshed too.
	 */
	public final void treeCollapsed(TreeExpansionEvent event)
	{
		((TreeTableModel) treePanel.table.getModel()).fireTableDataChanged();
	}

}
