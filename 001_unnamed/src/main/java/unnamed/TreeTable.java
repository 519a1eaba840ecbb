/*
 * JTable that draws one column with an embedded TreeView. setTreeModel gives the same model to the
 * tree directly and to the table in wrapped form. setTreeCellRenderer makes the tree the renderer
 * for columns whose class is dt.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class TreeTable extends JTable {

	static Class treeModelClass;
	protected TreeView tree = new TreeView(this);

	public TreeTable() {
		// The tree copies the table's 17 pixel row height so tree rows line up with table rows.
		setRowHeight(17);
		tree.setRowHeight(getRowHeight());
		setShowGrid(false);
		// remove intercell spacing
		setIntercellSpacing(new Dimension(0, 0));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setFont(LookAndFeelSetup.defaultFont);
		this.setFont(LookAndFeelSetup.defaultFont);
		this.getTableHeader().setFont(LookAndFeelSetup.defaultFont);

		tree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Tree and table model are built from the same dt; the selection model is replaced
	 * after the table model is set.
	 */
	public final void setTreeModel(final dt model) {
		tree.setModel(model);
		// The table model is set after the tree has the model, and the tree's selection model is
		// replaced only after both, once the table model exists.
		super.setModel(new TreeTableModel(this, model));

		tree.setSelectionModel(new TreeTableSelectionModel(this));
	}

	public final void setTreeCellRenderer(final TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);

		setDefaultRenderer(treeModelClass == null ? (treeModelClass = classOf("unnamed.dt")) : treeModelClass, tree);
	}

	public final TreeView getTree() {
		return tree;
	}

	/**
	 * Reports -1 while the tree column is being edited, so callers see no editing row there; any
	 * other column returns the real editing row.
	 */
	public final int getEditingRow() {
		int row;
		if (getColumnClass(editingColumn)
			== (treeModelClass == null ? (treeModelClass = classOf("unnamed.dt")) : treeModelClass)) {
			row = -1;
		} else {
			row = editingRow;
		}
		return row;
	}

	public final JToolTip createToolTip() {
		final WideToolTip wideTip = new WideToolTip();
		// Tooltips from this table wrap at a maximum width of 400.
		wideTip.setMaxWidth(400);
		return wideTip;
	}

	static final Class classOf(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
