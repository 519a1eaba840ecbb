/*
 * Mouse handler for a tree table that handles each click in two stages. First, a left click with
 * no other modifiers in column 0 can toggle expansion of the selected row, and then the model is
 * told its data changed. Second, the node under the pointer, if it is selectable, is handled. A
 * right click opens a select menu whose actions are enabled from the node's select state. A left
 * click near the node's left edge applies selection, and restricted nodes get an info message
 * instead.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Pops up menu to allow selection/deselection of an object in the tree.
 */
class TreeMouseHandler extends MouseAdapter
{
	private final ExchangeTreePanel owner;
	TreeMouseHandler(ExchangeTreePanel owner)
	{
		this.owner = owner;
	}
	public final void mouseClicked(MouseEvent e)
	{
		int column = this.owner.table.getSelectedColumn();
		// Comparing getModifiers with equality means a held Shift or Ctrl key stops the expansion
		// toggle.
		if(column == 0 && e.getModifiers() == InputEvent.BUTTON1_MASK &&
		  this.owner.table.getSelectedRow() > -1)
		{
			TreePath selPath = this.owner.table.getTree().getPathForRow(this.owner.table.getSelectedRow());
			Rectangle rect = this.owner.table.getTree().getPathBounds(selPath);

			// This is an 8-pixel band left of the node; with bounds at x 40, clicks at x 24
			// through 32 toggle, as does any double click in that row.
			double minX = rect.getX() - 16;
			double maxX = rect.getX() - 8;

			if((e.getX() >= minX && e.getX() <= maxX) ||
			   e.getClickCount() == 2)
			{
				if(this.owner.table.getTree().isExpanded(selPath))
				{
					this.owner.table.getTree().collapsePath(selPath);
				}
				else
				{
					this.owner.table.getTree().expandPath(selPath);
				}
				((TreeTableModel)this.owner.table.getModel()).fireTableDataChanged();
			}
		}

		// Get the clicked path (if any).
		TreePath clickedPath = this.owner.table.getTree().getPathForLocation(e.getX(), e.getY());
		// The expansion toggle does not return, so the same click goes on to the selection
		// handling below.
		if(clickedPath == null)
		{
			return;
		}

		// Assumes every tree node is a RootNode; nodes that cannot be selected ignore clicks.
		RootNode element = (RootNode)clickedPath.getLastPathComponent();

		if(! element.isSelectable())
		{
			return;
		}

		// Popup menu if right clicked.
		if(e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			if(element.isRestricted())
			{
				// Selection is not allowed for this node.
				BackupManager.showInfoMessage(this.owner.getTopLevelAncestor(),
										this.owner.getSelectErrorMessage());
				return;
			}
			else if(element.isParentNode())
			{
				// For parent nodes: state 1 disables select all and select only; state 3 enables
				// all three actions; state 0 enables only select all. Any other value enables
				// select all and deselect all.
				int element_selection_type = element.getSelectState();

				if(element_selection_type == 1)
				{
					this.owner.selectAllAction.setEnabled(false);
				}
				else
				{
					this.owner.selectAllAction.setEnabled(true);
				}

				if(element_selection_type == 3)
				{
					this.owner.selectOnlyAction.setEnabled(true);
				}
				else
				{
					this.owner.selectOnlyAction.setEnabled(false);
				}

				if(element_selection_type == 0)
				{
					this.owner.deselectAllAction.setEnabled(false);
				}
				else
				{
					this.owner.deselectAllAction.setEnabled(true);
				}

				// The target node is set before showing, so the menu's actions apply to the node
				// that was clicked.
				this.owner.selectAllMenu.setTargetNode(element);
				this.owner.selectAllMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			else
			{
				int element_selection_type = element.getSelectState();

				// For leaf nodes, state 0 enables only select and state 1 enables only deselect;
				// any other value disables both.
				if(element_selection_type == 0)
				{
					this.owner.selectAction.setEnabled(true);
				}
				else
				{
					this.owner.selectAction.setEnabled(false);
				}

				if(element_selection_type == 1)
				{
					this.owner.deselectAction.setEnabled(true);
				}
				else
				{
					this.owner.deselectAction.setEnabled(false);
				}

				this.owner.selectMenu.setTargetNode(element);
				this.owner.selectMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		else
		{
			// With node bounds at x 40, any click left of x 56 applies selection, including clicks
			// left of the node itself.
			if (e.getX() < this.owner.table.getTree().getPathBounds(clickedPath).x + 16)
			{
				if(element.isRestricted())
				{
					// Selection is not allowed for this node.
					BackupManager.showInfoMessage(this.owner.getTopLevelAncestor(),
											this.owner.getSelectErrorMessage());
				}
				else
				{
					this.owner.applySelect(element);
				}
			}
		}
	}
}
