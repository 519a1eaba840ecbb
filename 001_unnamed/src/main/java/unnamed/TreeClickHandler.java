/*
 * Handles mouse clicks on an ExchangeTreePanel2's tree table. A plain left click in column 0 near
 * the expand handle, or a double click there, toggles the selected row and refreshes the table.
 * Then the node under the pointer drives the action. A right click opens a popup menu with items
 * enabled by node type. Other clicks within 16 pixels of the node's left edge show an info message
 * or call the owner's applySelect. Clicks that miss every node, and clicks on inactive nodes, do
 * nothing further.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

class TreeClickHandler extends MouseAdapter {
	private final ExchangeTreePanel2 owner;

	TreeClickHandler(ExchangeTreePanel2 owner) {
		this.owner = owner;
	}

	public final void mouseClicked(MouseEvent event) {
		// 16 is InputEvent.BUTTON1_MASK, and exact equality means no modifier key is held with the
		// left button.
		if ((this.owner.treeTable.getSelectedColumn() == 0) && (event.getModifiers() == 16) && (this.owner.treeTable.getSelectedRow() > -1)) {
			TreePath path = this.owner.treeTable.getTree().getPathForRow(this.owner.treeTable.getSelectedRow());
			Rectangle pathBounds = this.owner.treeTable.getTree().getPathBounds(path);
			// The toggle zone runs from 16 to 8 pixels left of the node's bounds. For a node at
			// x=40, a click at x 24 to 32 toggles it.
			double leftboundary = pathBounds.getX() - 16.0;
			double rightboundary = pathBounds.getX() - 8.0;
			if (((event.getX() >= leftboundary) && (event.getX() <= rightboundary)) || (event.getClickCount() == 2)) {
				if (this.owner.treeTable.getTree().isExpanded(path)) {
					this.owner.treeTable.getTree().collapsePath(path);
				} else {
					this.owner.treeTable.getTree().expandPath(path);
				}
				((TreeTableModel) this.owner.treeTable.getModel()).fireTableDataChanged();
			}
		}
		// This looks up the node under the pointer, which may differ from the selected row used
		// above.
		TreePath path = this.owner.treeTable.getTree().getPathForLocation(event.getX(), event.getY());
		if (path == null) {
			return;
		}
		RootNode node = (RootNode) path.getLastPathComponent();
		if (!node.isActive())
			return;
		// 4 is InputEvent.BUTTON3_MASK, a bare right click. An info message takes precedence over
		// both menus.
		if (event.getModifiers() == 4) {
			if (node.hasInfoMessage())
				BackupManager.showInfoMessage(this.owner.getTopLevelAncestor(), this.owner.getInfoMessage());
			else if (node.isFolder()) {
				int type = node.getType();
				// For folders, type 1 disables Select All, type 3 alone enables Reset, and type 0
				// disables Deselect All.
				if (type == 1) {
					this.owner.selectAllItem.setEnabled(false);
				} else {
					this.owner.selectAllItem.setEnabled(true);
				}
				if (type == 3) {
					this.owner.resetItem.setEnabled(true);
				} else {
					this.owner.resetItem.setEnabled(false);
				}
				if (type == 0) {
					this.owner.deselectAllItem.setEnabled(false);
				} else {
					this.owner.deselectAllItem.setEnabled(true);
				}
				this.owner.folderMenu.setNode(node);
				this.owner.folderMenu.show(event.getComponent(), event.getX(), event.getY());
			} else {
				int type = node.getType();
				// For items, Select is enabled only for type 0, and Deselect only for type 1.
				if (type == 0) {
					this.owner.selectItem.setEnabled(true);
				} else {
					this.owner.selectItem.setEnabled(false);
				}
				if (type == 1) {
					this.owner.deselectItem.setEnabled(true);
				} else {
					this.owner.deselectItem.setEnabled(false);
				}
				this.owner.itemMenu.setNode(node);
				this.owner.itemMenu.show(event.getComponent(), event.getX(), event.getY());
			}
		} else {
			Rectangle r = this.owner.treeTable.getTree().getPathBounds(path);
			// Any other click acts only left of r.x+16. For a node at x=40, that means x below 56.
			if (event.getX() < (r.x + 16)) {
				if (node.hasInfoMessage())
					BackupManager.showInfoMessage(this.owner.getTopLevelAncestor(), this.owner.getInfoMessage());
				else
					this.owner.applySelect(node);
			}
		}
	}
}
