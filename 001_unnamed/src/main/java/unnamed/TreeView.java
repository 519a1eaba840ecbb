package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

/**
 * The tree of a TreeTable: it draws the tree column, one table row at a time, as tall as the
 * table so that its rows stay beside the table's.
 */
public class TreeView extends JTree implements TableCellRenderer {

	private final TreeTable table;

	/** The table row being drawn. */
	protected int visibleRow;

	public TreeView(final TreeTable table) {
		this.table = table;
	}

	public final void setBounds(int x, int y, int w, int h) {
		// The requested y and height are ignored. The tree sits at y 0 and is as tall as the
		// table, so each tree row lines up with its table row.
		super.setBounds(x, 0, w, table.getHeight());
	}

	public final void paint(Graphics g) {
		// The shift puts the drawn row at the cell's top. For row 3 with a row height of 16,
		// drawing starts at y -48.
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		visibleRow = row;
		return this;
	}
}
