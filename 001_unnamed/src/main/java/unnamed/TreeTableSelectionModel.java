/*
 * Registers with the table's row selection when built and mirrors each change into the tree's
 * single selection.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection of a TreeTable's tree that follows the rows selected in the table.
 */
class TreeTableSelectionModel extends DefaultTreeSelectionModel implements ListSelectionListener {

	private final TreeTable table;

	TreeTableSelectionModel(final TreeTable table) {
		this.table = table;
		setSelectionMode(SINGLE_TREE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	}

	public final void valueChanged(ListSelectionEvent e) {
		int row = table.getSelectedRow();
		// No selected row (-1), or a row with no tree path, clears the tree selection instead of
		// keeping an old path.
		TreePath path = row < 0 ? null : table.getTree().getPathForRow(row);
		if (path == null) {
			clearSelection();
		} else {
			setSelectionPath(path);
		}
	}
}
