/*
 * Log listener for one named job. It sends info, warning and error messages to a panel with their
 * level and the current time, and also to BackupManager's log; status updates go only to the log.
 * On completion it removes the job name from the running-jobs table, refreshes the menu state and
 * clears the job's action state.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Listener to record log messages on the job report panel.
 */
class TaskLogListener2 extends AbstractLogListener
{
	private final String name;
	private final ButtonActionHandler logger;
	TaskLogListener2(String name, ButtonActionHandler logger)
	{
		this.name = name;
		this.logger = logger;
	}
	public final void logCompletion(LogEvent e)
	{
		Hashtable ht = BackupManager.getRunningJobs();
		// Removing a name that is not in the Hashtable does nothing, so a repeated completion
		// event is harmless here.
		ht.remove(name);
		BackupManager.updateMenuState();

		BackupManager.actionState.clear(name);

	}
	public final void doLogInfo(LogEvent e)
	{
		String text = e.toString();
		logger.addMessage(LogPanel.INFO_LEVEL, text,
									   DateUtil.currentTime());

		BackupManager.logMessage(text);
	}
	public final void doLogWarn(LogEvent e)
	{
		String text = e.toString();
		logger.addMessage(LogPanel.WARN_LEVEL, text,
									   DateUtil.currentTime());

		BackupManager.logMessage(text);
	}
	public final void onWarning(LogEvent e)
	{
		String text = e.toString();
		logger.addMessage(LogPanel.WARN_LEVEL, text,
									   DateUtil.currentTime());

		BackupManager.logMessage(text);
	}
	/**
	 * logError and doLogError record the same way, as do onWarning and doLogWarn, so either
	 * callback produces one panel line and one log line.
	 */
	public final void logError(LogEvent e)
	{
		String text = e.toString();
		logger.addMessage(LogPanel.ERROR_LEVEL, text,
									   DateUtil.currentTime());

		BackupManager.logMessage(text);
	}
	public final void doLogError(LogEvent e)
	{
		String text = e.toString();
		logger.addMessage(LogPanel.ERROR_LEVEL, text,
									   DateUtil.currentTime());

		BackupManager.logMessage(text);
	}
	public final void onStatusUpdate(LogEvent e)
	{
		BackupManager.logMessage(e.toString());
	}
}
