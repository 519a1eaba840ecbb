package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.border.EmptyBorder;

/**
 * The right side of the log tab: the lines of the run log selected in the tree (a BackupMonitor),
 * each with its level, message and time.
 */
public class LogTablePanel extends BasePanel
{
	protected LogPanel logPanel = new LogPanel();
	protected BackupMonitor monitor = null;

	public LogTablePanel()
	{
		super(LogTreePanel.logIcon, UIRes.U.getMessage("T_LOGTABLE"));
		// A run's log is shown whole, not only its last lines.
		logPanel.setMaxRows(Integer.MAX_VALUE);
		logPanel.setBorder(new PanelBorder());
		setBorder(new EmptyBorder(0, 2, 0, 0));
		add(logPanel);
	}

	public final void setMonitor(BackupMonitor monitor)
	{
		this.monitor = monitor;
		// The new monitor's lines are shown at once. A null monitor leaves the table empty.
		refresh();
	}

	/**
	 * Reads the log again: a run that is still going has written more lines since.
	 */
	public final void refresh()
	{
		// Cleared first so that a refresh does not show any line twice.
		logPanel.clearLogs();
		if (monitor != null)
			logPanel.addLogEntries(monitor.getLogEntries());
	}
}
