/*
 * Passes a tree selection on to the owner's profile only when it is newly added and its last path
 * node is a BackupSetTreeNode holding a BackupSet.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Tells the restore tab which backup set was selected in its tree.
 */
class SelectionListener implements TreeSelectionListener
{
	private final BackupSetTreePanel owner;

	SelectionListener(BackupSetTreePanel owner)
	{
		this.owner = owner;
	}

	public final void valueChanged(TreeSelectionEvent e)
	{
		Object node = e.getPath().getLastPathComponent();
		// isAddedPath drops deselection events, so clearing the selection selects nothing.
		if (e.isAddedPath() && node instanceof BackupSetTreeNode)
		{
			Object item = ((BackupSetTreeNode) node).getUserObject();
			if (item instanceof BackupSet)
			{
				owner.profile.select(item);
			}
		}
	}
}
