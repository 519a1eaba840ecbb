/*
 * Keeps an Exchange folder tree table in step as folders open and close. Expanding a selectable
 * node refreshes its children while the tree is disabled, reloads that node in the tree model,
 * then tells the table its rows changed. Collapsing only refreshes the table rows.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

class TreeExpansionHandler implements TreeExpansionListener
{

	private final ExchangeTreePanel2 treePanel;

	TreeExpansionHandler(ExchangeTreePanel2 p)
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

		// The cast expects every node in this tree to be a MapiFolderNode.
		MapiFolderNode node = (MapiFolderNode) path.getLastPathComponent();

		if (!node.isSelectable())
		{
			return;
		}

		treePanel.disableTree();
		node.refresh();

		((MailTreeModel2) treePanel.treeTable.getTree().getModel()).reload(node);
		treePanel.enableTree();

		((TreeTableModel) treePanel.treeTable.getModel()).fireTableDataChanged();
	}

	public final void treeCollapsed(TreeExpansionEvent event)
	{
		((TreeTableModel) treePanel.treeTable.getModel()).fireTableDataChanged();
	}

}
