package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Loads a directory node's children lazily the first time it is expanded.
 */
class ExplorerExpansionListener implements TreeExpansionListener
{
	/** The tree this listener belongs to. */
	private final FileSystemTree owner;

	/** One and only constructor. */
	ExplorerExpansionListener(FileSystemTree owner)
	{
		this.owner = owner;
	}

	public final void treeCollapsed(TreeExpansionEvent evt)
	{
		// Do nothing
		return;
	}

	public final void treeExpanded(TreeExpansionEvent event)
	{
		final TreePath path = event.getPath();
		if (path == null)
			return;
		FileTreeNodeBase node = (FileTreeNodeBase) path
				.getLastPathComponent();

		// Return if this node has already been expanded.
		if (!node.needsLoading())
			return;

		// Set the busy cursor and wait for this node to fill.
		owner.setBusyCursor();
		// Loading runs on the listener's thread, which blocks the tree until loadChildren returns.
		node.loadChildren();

		final DefaultTreeModel treeModel = (DefaultTreeModel)
				owner.tree.getModel();
		// The model is reloaded so that the tree shows the newly added children.
		treeModel.reload(node);

		// Set the normal cursor.
		owner.setNormalCursor();
	}
	// eof ExplorerExpansionListener
}
