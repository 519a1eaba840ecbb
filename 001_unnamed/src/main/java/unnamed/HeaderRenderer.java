/*
 * Renders each LogPanel column header as a centred label with the log table's font, and takes its
 * colours and border from the look and feel's table header settings.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a column header of a LogPanel in the table header's look and the table's font.
 */
class HeaderRenderer extends DefaultTableCellRenderer
{
	private final LogPanel owner;

	HeaderRenderer(LogPanel owner)
	{
		this.owner = owner;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Selection and focus are passed as false, so a header is never drawn highlighted.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		// The font is read on each call, so a later change to the table's font shows in the
		// headers at their next repaint.
		label.setFont(owner.logTable.getFont());
		label.setForeground(UIManager.getColor("TableHeader.foreground"));
		label.setBackground(UIManager.getColor("TableHeader.background"));
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return label;
	}
}
