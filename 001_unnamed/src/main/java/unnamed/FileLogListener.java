/*
 * Maps five log callbacks onto three panel levels. doLogInfo goes to info, doLogWarn and onWarning
 * go to warn, and logError and doLogError go to error. Every one writes the event's string form to
 * both outputs.
 */
package unnamed;

/**
 * Each log level is appended to the owner's log panel with the current time and also passed to
 * BackupManager.logMessage.
 */
class FileLogListener extends TaskListenerAdapter
{
	private final ButtonActionHandler owner;

	FileLogListener(final ButtonActionHandler owner_)
	{
		owner = owner_;
	}

	/**
	 * Ignored task events reach neither the panel nor the message log.
	 */
	public final void onIgnored(final TaskEvent event) {}

	public final void doLogInfo(final LogEvent e)
	{
		final String fileName = e.toString();
		// The time shown is taken when the listener handles the event, not when the event was
		// created.
		owner.appendLog(LogPanel.INFO_LEVEL, fileName, DateUtil.getCurrentTimeString());
		BackupManager.logMessage(fileName);
	}

	public final void doLogWarn(final LogEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.WARN_LEVEL, fileName, DateUtil.getCurrentTimeString());
		BackupManager.logMessage(fileName);
	}

	public final void onWarning(final LogEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.WARN_LEVEL, fileName, DateUtil.getCurrentTimeString());
		BackupManager.logMessage(fileName);
	}

	public final void logError(final LogEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.ERROR_LEVEL, fileName, DateUtil.getCurrentTimeString());
		BackupManager.logMessage(fileName);
	}

	public final void doLogError(final LogEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.ERROR_LEVEL, fileName, DateUtil.getCurrentTimeString());
		BackupManager.logMessage(fileName);
	}
}
