package unnamed;

import javax.swing.tree.TreeModel;

/**
 * Model of a tree table (TreeTable): a tree whose nodes also give the cells of the table's other
 * columns. The tree column's class is this type, so the tree draws it.
 */
public interface dt extends TreeModel
{
	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	/**
	 * node is a node of this tree model, not a table row index.
	 */
	Object getValueAt(Object node, int column);

	/**
	 * Called for each cell with the node that cell's row shows.
	 */
	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
