package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a log table: added at the end, dropped from the top; the user reads them but
 * cannot edit them.
 */
public class LogTableModelBase extends DefaultTableModel
{
	public boolean isCellEditable(int row, int column)
	{
		// No cell is editable, whatever its row or column.
		return false;
	}
}
