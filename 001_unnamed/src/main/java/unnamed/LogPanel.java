/*
 * Shows log lines in a three-column JTable of type, message and time inside this scroll pane,
 * keeping at most maxRows rows. The table and its LogTableModel are built in field initializers.
 * initTable then sets the headers and model, and initColumns fixes the widths and renderers.
 * addLogEntries maps each LogEntry's level text to an Integer level and adds it through addLogRow,
 * which drops the oldest row when full. The static getters give one icon per level.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class LogPanel extends JScrollPane {
	/**
	 * Default cap of 500 rows; once the cap is reached, each new row removes row 0 first, so the
	 * 501st entry pushes out the first.
	 */
	int maxRows = 500;

	public static final Integer INFO_LEVEL = new Integer(0);
	public static final Integer WARN_LEVEL = new Integer(1);
	public static final Integer ERROR_LEVEL = new Integer(2);

	private static final Icon INFO_ICON = new ImageIcon(LogPanel.class.getResource("/image/logInfo" + ".gif"));
	private static final Icon WARN_ICON = new ImageIcon(LogPanel.class.getResource("/image/logWarn" + ".gif"));
	private static final Icon ERROR_ICON = new ImageIcon(LogPanel.class.getResource("/image/logError" + ".gif"));

	String columnNames[] = { UIRes.resources.getMessage("T_TYPE"), UIRes.resources.getMessage("T_LOG"), UIRes.resources.getMessage("T_TIME") };

	LogTableModelBase tableModel = new LogTableModel(this);

	JTable logTable = new LogTable(this);

	public LogPanel() {
		try {
			initTable();
			initColumns();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final void initTable() {
		tableModel.setColumnIdentifiers(this.columnNames);
		logTable.setCellSelectionEnabled(false);
		logTable.setEnabled(true);
		logTable.setFont(LookAndFeelSetup.defaultFont);
		logTable.setGridColor(UIManager.getColor("controlHighlight"));
		logTable.setModel(tableModel);
		logTable.setRowHeight(18);
		logTable.setRowSelectionAllowed(true);
		logTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		logTable.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
		logTable.setSelectionForeground(UIManager.getColor("Table.selectionForeground"));
		logTable.setToolTipText("");
		this.getViewport().add(logTable);
	}

	private final void initColumns() {
		TableColumn c = logTable.getColumn(logTable.getColumnName(0));
		configureColumn(c, 0, 40);
		c = logTable.getColumn(logTable.getColumnName(1));
		// Size -1 skips the min and max widths, so only the message column can resize.
		configureColumn(c, 2, -1);
		c = logTable.getColumn(logTable.getColumnName(2));
		configureColumn(c, 0, 160);
	}

	private final void configureColumn(TableColumn col, int alignment, int size) {
		if (col == null) {
			return;
		}
		col.setHeaderRenderer(new HeaderRenderer(this));
		col.setCellRenderer(new LogTypeCellRenderer(this, alignment));
		if (size <= 0) {
			return;
		}
		col.setMinWidth(size);
		col.setMaxWidth(size);
	}

	public final void setMaxRows(int r) {
		maxRows = r;
	}

	public final void addLogEntries(Vector v) {
		if (v == null) {
			return;
		}
		int l = v.size();
		for (int i = 0; i < l; i++) {
			Object o = v.get(i);
			// Stops at the first element that is not a LogEntry, so later items in the vector are
			// not added.
			if (!(o instanceof LogEntry)) {
				return;
			}
			LogEntry entry = (LogEntry) o;
			String s = entry.level;
			Integer level = LogPanel.INFO_LEVEL;
			// Only the exact texts "[erro]" and "[warn]" raise the level; any other text is shown
			// as info.
			if (s.equals("[erro]")) {
				level = ERROR_LEVEL;
			} else if (s.equals("[warn]")) {
				level = WARN_LEVEL;
			}
			addLogRow(level, entry.message, entry.time);
		}
	}

	public synchronized final void addLogRow(Integer l, String m, String t) {
		if (tableModel.getRowCount() >= maxRows) {
			tableModel.removeRow(0);
		}
		Object data[] = { l, m, t };
		tableModel.addRow(data);
	}

	public final void clearLogs() {
		// Removes from the last row down, so each index is still valid after the rows above it
		// shift.
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			tableModel.removeRow(i);
		}
	}

	static final Icon getInfoIcon() {
		return LogPanel.INFO_ICON;
	}

	static final Icon getWarnIcon() {
		return LogPanel.WARN_ICON;
	}

	static final Icon getErrorIcon() {
		return LogPanel.ERROR_ICON;
	}
}
