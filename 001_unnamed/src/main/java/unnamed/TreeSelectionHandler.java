package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Hands the node selected in the backup set tree or the log tree to what shows it: the backup
 * tab (through the tree panel's owner, with the node's set as the current one) or the log view.
 */
class TreeSelectionHandler implements TreeSelectionListener
{
	/**
	 * Only one of the two panels is set, by whichever constructor was used. The other stays null.
	 */
	private BackupSetTreePanel2 backupTree = null;
	private LogTreePanel logTree = null;

	TreeSelectionHandler(BackupSetTreePanel2 panel)
	{
		backupTree = panel;
	}

	TreeSelectionHandler(LogTreePanel panel)
	{
		logTree = panel;
	}

	public final void valueChanged(TreeSelectionEvent e)
	{
		TreePath path = e.getNewLeadSelectionPath();
		// A cleared selection gives a null path, and so a null node.
		Object node = path == null ? null : path.getLastPathComponent();
		// For the log tree a cleared selection is ignored, and the backup code below never runs.
		if (logTree != null)
		{
			if (node != null)
				logTree.owner.showLog(node);
			return;
		}
		// instanceof is also false for null, so a cleared selection or another node type leaves
		// the current set unchanged.
		if (!(node instanceof BackupTreeNode))
			return;
		BackupManager.setCurrentName(((BackupTreeNode) node).getDisplayName());
		if (backupTree.owner != null)
			backupTree.owner.fireEvent(node);
	}
}
