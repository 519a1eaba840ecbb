package unnamed;

/**
 * Each log level is appended to the owner's log panel with the current time and also passed to
 * MessageBox.logMessage.
 */
class FileLogListener extends TaskListenerAdapter
{
	private final ButtonActionHandler owner;

	FileLogListener(final ButtonActionHandler owner_)
	{
		owner = owner_;
	}

	/**
	 * Ignored events are dropped.
	 */
	public final void onIgnored(final TaskEvent event) {}

	public final void doLogInfo(final TaskEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.INFO_LEVEL, fileName, DateUtil.getCurrentTimeString());
		MessageBox.logMessage(fileName);
	}

	public final void doLogWarn(final TaskEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.WARN_LEVEL, fileName, DateUtil.getCurrentTimeString());
		MessageBox.logMessage(fileName);
	}

	public final void doLogDebug(final TaskEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.WARN_LEVEL, fileName, DateUtil.getCurrentTimeString());
		MessageBox.logMessage(fileName);
	}

	/**
	 * Fatal and error messages share ERROR_LEVEL.
	 */
	public final void doLogFatal(final TaskEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.ERROR_LEVEL, fileName, DateUtil.getCurrentTimeString());
		MessageBox.logMessage(fileName);
	}

	public final void doLogError(final TaskEvent e)
	{
		final String fileName = e.toString();
		owner.appendLog(LogPanel.ERROR_LEVEL, fileName, DateUtil.getCurrentTimeString());
		MessageBox.logMessage(fileName);
	}
}
