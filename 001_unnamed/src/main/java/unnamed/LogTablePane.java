package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * This is the Table Panel that displays the log information
 */
public class LogTablePane
    extends JScrollPane
{
    /**
     * Once the table holds 500 rows, the oldest row is dropped for each new one.
     */
    int maxRows = 500;

    /* Column names and model */
    String[] columnNames = { UIRes.INSTANCE.getMessage("T_TIME"), UIRes.INSTANCE.getMessage("T_LOG")};
    LogTableModelBase tableModel = new LogTableModel(this);

    JTable table = new TooltipTable(this);

    public LogTablePane()
    {
        try
        {
            setupTable();
            setupColumns();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private final void setupTable()
    {
        tableModel.setColumnIdentifiers(columnNames);

        // fine tune properties of the table
        table.setCellSelectionEnabled(false);
        table.setEnabled(true);
        table.setFont(LookAndFeelSetup.defaultFont);
        table.setGridColor(UIManager.getColor("controlHighlight"));
        table.setModel(tableModel);
        table.setRowHeight(18);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
        table.setSelectionForeground(UIManager.getColor("Table.selectionForeground"));
        table.setToolTipText("");

        // add the table to the viewport
        getViewport().add(table);
    }

    private final void setupColumns()
    {
      // The time column is fixed at 160 px; the log column's width of -1 leaves it free to resize.
      setupColumn(table.getColumn(table.getColumnName(0)), SwingConstants.CENTER, 160);
      setupColumn(table.getColumn(table.getColumnName(1)), SwingConstants.LEFT, -1);
    }

    private final void setupColumn(TableColumn column, int alignment, int width)
    {
        if (column == null)
        {
            return;
        }

        column.setHeaderRenderer(new LogHeaderRenderer(this));
        column.setCellRenderer(new LogCellRenderer(this, alignment));

        // A non-positive width keeps the renderers but leaves the sizing alone.
        if (width <= 0)
        {
            return;
        }

        column.setMinWidth(width);
        column.setMaxWidth(width);
    }

    /**
     * Synchronized so a trim and an append stay paired when logs come in from more than one
     * thread; a row from another thread is added on the event thread, where the table reads it.
     */
    public final synchronized void addLogRow(String timeStamp, String log)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new LogRowAdder(this, timeStamp, log));
            return;
        }
        if (tableModel.getRowCount() >= maxRows)
        {
            tableModel.removeRow(0);
        }

        Object[] datas = { timeStamp, log };
        tableModel.addRow(datas);
    }

    public final void addEntry(String timeStamp, String log)
    {
        addLogRow(timeStamp, log);
    }
}
