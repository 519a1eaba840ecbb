/*
 * Renders the log table's cells with the horizontal alignment given at construction, a small side
 * padding and a tooltip of the cell text.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a cell of a LogTablePane in the table's font, its whole text as its tooltip.
 */
class LogCellRenderer extends DefaultTableCellRenderer
{
	private final LogTablePane owner;

	LogCellRenderer(LogTablePane owner, int alignment)
	{
		this.owner = owner;
		setHorizontalAlignment(alignment);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The superclass hands back this same label for every cell, so font, tooltip and border
		// are set again on each call.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The font comes from the owner's table, not from the table passed in.
		label.setFont(owner.table.getFont());
		label.setToolTipText(label.getText());
		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		return label;
	}
}
