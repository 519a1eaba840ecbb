/*
 * Handles mouse releases on the database panel's tree. A right click on a selectable node sets
 * which select and deselect actions are enabled from the node's select state and shows a popup
 * menu, marking a database node's recovery model in it. Any other click within 16 pixels of the
 * node's left edge applies selection. Restricted nodes get the select error message instead.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.tree.TreePath;

class TreeNodeMouseAdapter
	extends MouseAdapter
{
	private final DatabasePanel panel;

	TreeNodeMouseAdapter(DatabasePanel instancePanel)
	{
		panel = instancePanel;
	}

	public final void mouseReleased(MouseEvent e)
	{
		TreePath path = panel.tree.getPathForLocation(e.getX(), e.getY());
		// Releases over empty space or on nodes that are not selectable are ignored.
		if (path == null)
		{
			return;
		}
		RootNode treeNode = (RootNode) path.getLastPathComponent();
		if (!treeNode.isSelectable())
		{
			return;
		}
		// Only an exact right-button mask counts, so a right click with Shift held has extra
		// modifier bits and is handled as a plain click below.
		if (e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			if (treeNode.isRestricted())
			{
				BackupManager.showInfoMessage(panel.getTopLevelAncestor(), panel.getSelectErrorMessage());
			}
			else if (treeNode.isParentNode())
			{
				// State 1 disables select all, state 3 is the only one that enables select only,
				// and state 0 disables deselect all.
				int selectStat = treeNode.getSelectState();
				if (selectStat == 1)
				{
					panel.selectAllAction.setEnabled(false);
				}
				else
				{
					panel.selectAllAction.setEnabled(true);
				}
				if (selectStat == 3)
				{
					panel.selectOnlyAction.setEnabled(true);
				}
				else
				{
					panel.selectOnlyAction.setEnabled(false);
				}
				if (selectStat == 0)
				{
					panel.deselectAllAction.setEnabled(false);
				}
				else
				{
					panel.deselectAllAction.setEnabled(true);
				}
				panel.selectAllMenu.setTargetNode(treeNode);
				panel.selectAllMenu.setFont(LookAndFeelSetup.defaultFont);
				panel.selectAllMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			else
			{
				int selectStat;
				selectStat = treeNode.getSelectState();
				// For leaves, select is enabled only in state 0 and deselect only in state 1; any
				// other state disables both.
				if (selectStat == 0)
				{
					panel.selectAction.setEnabled(true);
				}
				else
				{
					panel.selectAction.setEnabled(false);
				}

				if (selectStat == 1)
				{
					panel.deselectAction.setEnabled(true);
				}
				else
				{
					panel.deselectAction.setEnabled(false);
				}

				if (treeNode instanceof DatabaseNode)
				{
					SQLServerMgr$SQLDataBase db = ((DatabaseNode) path.getLastPathComponent()).getDatabase();
					if (db != null)
					{
						// The cast needs the panel to be a TreeBrowserPanel, whose settings supply
						// the user name and password for the lookup.
						String databaseRecoveryModel = panel.databaseHelper.getRecoveryModel(((DatabaseNode) path
								.getLastPathComponent()).getInstanceName(), ((TreeBrowserPanel) panel).settings.getUserName(),
								((TreeBrowserPanel) panel).settings.getPassword(), db);
						if (Logger.debug)
						{
							Object o = ((DatabaseNode) path.getLastPathComponent()).getUserObject();
							if (o != null && (o instanceof File))
							{
								String dir = ((File) o).getName();
								System.out.println("Instance (" + dir + "): "
										+ ((DatabaseNode) path.getLastPathComponent()).getInstanceName());
								System.out.println("Recovery model (" + dir + "): " + databaseRecoveryModel);
							}
						}
						if ("FULL".equals(databaseRecoveryModel))
						{
							panel.fullRecoveryMenuItem.setSelected(true);
						}
						else if ("SIMPLE".equals(databaseRecoveryModel))
						{
							panel.simpleRecoveryMenuItem.setSelected(true);
						}
						else if ("BULK_LOGGED".equals(databaseRecoveryModel))
						{
							panel.bulkLoggedRecoveryMenuItem.setSelected(true);
						}
						else
						{
							panel.fullRecoveryMenuItem.setSelected(false);
							panel.simpleRecoveryMenuItem.setSelected(false);
							panel.bulkLoggedRecoveryMenuItem.setSelected(false);
						}
					}
				}

				panel.selectMenu.setTargetNode(treeNode);
				panel.selectMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		else
		{
			// a click on the check box area left of the node label
			int dim = 16;
			// Example: with node bounds starting at x 40, a release at x 50 (below 56) applies the
			// selection, while one at x 60 does nothing.
			if (e.getX() < panel.tree.getPathBounds(path).x + dim)
			{
				if (treeNode.isRestricted())
				{
					BackupManager.showInfoMessage(panel.getTopLevelAncestor(), panel.getSelectErrorMessage());
				}
				else
				{
					panel.applySelect(treeNode);
				}
			}
		}
	}
}
