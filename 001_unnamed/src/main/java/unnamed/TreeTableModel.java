package unnamed;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/* A TableModel that supplies its values from the nodes of a TreeTable. */
class TreeTableModel extends AbstractTableModel
{
	dt columns;
	private final TreeTable tableHost;

	public TreeTableModel(final TreeTable tableHost, final dt columns)
	{
		this.tableHost = tableHost;
		this.columns = columns;
	}

	// Manage the columns.
	public final int getColumnCount()
	{
		return columns.getColumnCount();
	}

	public final String getColumnName(final int column)
	{
		return columns.getColumnName(column);
	}

	public final Class getColumnClass(final int column)
	{
		return columns.getColumnClass(column);
	}

	// What do we know about the rows?
	public final int getRowCount()
	{
		// Rows follow the visible tree rows, so expanding or collapsing a node changes the row
		// count.
		return tableHost.tree.getRowCount();
	}

	protected final Object getNodeAt(final int row)
	{
		TreePath t = tableHost.tree.getPathForRow(row);
		// Throws if row is outside the visible rows, since getPathForRow then returns null.
		return t.getLastPathComponent();
	}

	// Manage the data.
	public final Object getValueAt(final int row, final int column)
	{
		return columns.getValueAt(getNodeAt(row), column);
	}

	public final boolean isCellEditable(final int row, final int column)
	{
		return columns.isCellEditable(getNodeAt(row), column);
	}

	public final void setValueAt(final Object value, final int row, final int column)
	{
		columns.setValueAt(value, getNodeAt(row), column);
	}
}
