/*
 * Handles mouse releases on the owner's file tree. A double click on a node of select type 1 or 2
 * applies that type while the tree is disabled. For other selectable nodes, a release with exactly
 * the right-button mask opens the root, folder or file popup with actions enabled by the node's
 * select state, and any other release near the node's left edge selects it through the owner.
 * Nodes whose selection is blocked get an information message instead.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

class TreeMouseListener extends MouseAdapter
{
	private final FileSystemTree owner;

	TreeMouseListener(FileSystemTree owner)
	{
		this.owner = owner;
	}

	public final void mouseReleased(java.awt.event.MouseEvent event)
	{
		TreePath path = owner.tree.getPathForLocation(
			event.getX(), event.getY());

		// A release over empty tree space has no path and is ignored.
		if (path == null)
		{
			return;
		}

		final FileNode selectedNode = (FileNode) path.getLastPathComponent();
		// A double click on a node of select type 1 or 2 applies its select type
		int selectType = selectedNode.getSelectType();
		// This check comes before isSelectable, so the double-click action also works on nodes
		// that cannot be selected.
		if ((selectType == 1 || selectType == 2) && event.getClickCount() == 2)
		{
			// The tree is disabled while the select type is applied and enabled again afterwards.
			owner.disableTree();
			selectedNode.applySelectType(selectType);
			owner.enableTree();
			return;
		}

		if (!selectedNode.isSelectable())
		{
			// node cannot be selected
			return;
		}

		// Exact equality means a right click with a key such as Shift held does not match and goes
		// to the check-box branch instead.
		if (event.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			if (selectedNode.isSelectionBlocked())
			{
				BackupManager.showInfoMessage(owner.getTopLevelAncestor(),
					owner.getSelectErrorMessage());
			}
			else if (selectedNode.isRootNode())
			{
				int state = selectedNode.getSelectState();
				// Select state 1 disables select all, state 0 disables deselect all, and any other
				// value enables both.
				if (state == 1)
				{
					owner.selectAll2.setEnabled(false);
				}
				else
				{
					owner.selectAll2.setEnabled(true);
				}
				if (state == 0)
				{
					owner.deselectAll2.setEnabled(false);
				}
				else
				{
					owner.deselectAll2.setEnabled(true);
				}
				owner.popupMenu.setNode(selectedNode);

				owner.popupMenu.show(event.getComponent(),
					event.getX(), event.getY());
			}
			else if (selectedNode.isFolderNode())
			{
				int state = selectedNode.getSelectState();
				if (state == 1)
				{
					owner.selectAllAction.setEnabled(false);
				}
				else
				{
					owner.selectAllAction.setEnabled(true);
				}
				// Select only is enabled just for state 3; select all and deselect all follow the
				// same 1 and 0 rule as the root menu.
				if (state == 3)
				{
					owner.selectOnlyAction.setEnabled(true);
				}
				else
				{
					owner.selectOnlyAction.setEnabled(false);
				}
				if (state == 0)
				{
					owner.deselectAllAction.setEnabled(false);
				}
				else
				{
					owner.deselectAllAction.setEnabled(true);
				}
				owner.folderPopup.setNode(selectedNode);

				owner.folderPopup.show(event.getComponent(),
					event.getX(), event.getY());
			}
			else
			{
				// Select is enabled only at state 0 and deselect only at state 1, so any other
				// value disables both.
				int state = selectedNode.getSelectState();
				if (state == 0)
				{
					owner.selectAction.setEnabled(true);
				}
				else
				{
					owner.selectAction.setEnabled(false);
				}
				if (state == 1)
				{
					owner.deselectAction.setEnabled(true);
				}
				else
				{
					owner.deselectAction.setEnabled(false);
				}
				owner.filePopup.setNode(selectedNode);

				owner.filePopup.show(event.getComponent(),
					event.getX(), event.getY());
			}
		}
		else
		{
			// If clicking on check-box
			if (event.getX() < (owner.tree.getPathBounds(path)).x + 16)
			{
				// Reached only when the release lies left of the node bounds' x plus 16; e.g. with
				// bounds at x=40, a release at x=50 counts as a check-box click and x=56 does not.
				if (selectedNode.isSelectionBlocked())
				{
					BackupManager.showInfoMessage(owner.getTopLevelAncestor(),
						owner.getSelectErrorMessage());
				}
				else
				{
					owner.applySelect(selectedNode);
				}
			}
		}

	}

}
