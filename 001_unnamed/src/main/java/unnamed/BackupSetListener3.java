/*
 * Does for a BackupSetTask run what BackupSetListener does for a BackupSetCmd, reaching the run
 * through BackupSetTask's static accessors, but it also keeps the outcome in the reporter's status
 * field. An error line sets it to BS_STOP_SUCCESS_WITH_ERROR, and a warning report sets
 * BS_STOP_SUCCESS_WITH_WARNING unless an error came first, so an error outranks a warning. Reports
 * carry the backup date where the file run's listener sends a session ID.
 */
package unnamed;

/**
 * The listener of an upload run (BackupSetTask): writes the run's log lines to its BackupMonitor,
 * sends the server's log lines, records why the run stops and logs its outcome.
 */
class BackupSetListener3 extends AbstractLogListener
{
	private final BackupSetTask owner;

	BackupSetListener3(BackupSetTask owner)
	{
		this.owner = owner;
	}

	private static final String messageOf(LogEvent e)
	{
		Object o = e.getData();
		return o instanceof Exception ? ((Exception) o).getMessage() : e.toString();
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupSetTask.getRunningMonitor(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupSetTask.getRunningMonitor(owner).logWarning(e.toString());
		BackupSetTask.getEvent(owner).fireLogServerWarnEvent(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		String msg = messageOf(e);
		BackupSetTask.getRunningMonitor(owner).logError(msg);
		BackupSetTask.getEvent(owner).fireLogServerErrorEvent(msg);
		// Set after the line is logged and fired; it overwrites a warning status, so a warning
		// followed by an error ends as an error.
		BackupSetTask.getReporter(owner).status = "BS_STOP_SUCCESS_WITH_ERROR";
	}

	public final void sendInfoReport(LogEvent e)
	{
		Profile profile = BackupSetTask.getAppContext(owner).getProfile();
		new InfoLogSender(profile.getName(), profile.getDescription(), BackupSetTask.getBackupSet(owner).getBackupSetId(),
			BackupSetTask.getBackupDate(owner), e.toString(), BackupSetTask.getAppContext(owner)).sendLog(BackupSetTask.getEvent(owner));
	}

	public final void sendWarnReport(LogEvent e)
	{
		Profile profile = BackupSetTask.getAppContext(owner).getProfile();
		new ObcWarnMessage(profile.getName(), profile.getDescription(), BackupSetTask.getBackupSet(owner).getBackupSetId(),
			BackupSetTask.getBackupDate(owner), e.toString(), BackupSetTask.getAppContext(owner)).sendWarning(BackupSetTask.getEvent(owner));

		// Example: an error and then a warning keeps BS_STOP_SUCCESS_WITH_ERROR; a warning alone
		// leaves BS_STOP_SUCCESS_WITH_WARNING.
		if (!"BS_STOP_SUCCESS_WITH_ERROR".equals(BackupSetTask.getReporter(owner).status))
		{
			BackupSetTask.getReporter(owner).status = "BS_STOP_SUCCESS_WITH_WARNING";
		}
	}

	public final void sendErrorReport(LogEvent e)
	{
		Profile profile = BackupSetTask.getAppContext(owner).getProfile();
		new ErrorLog(profile.getName(), profile.getDescription(), BackupSetTask.getBackupSet(owner).getBackupSetId(),
			BackupSetTask.getBackupDate(owner), e.toString(), BackupSetTask.getAppContext(owner)).checkLogReply(BackupSetTask.getEvent(owner));
	}

	/**
	 * A stop wakes both timers, gives the run its stop status and marks it cancelled.
	 */
	private final void stop(String status)
	{
		BackupSetTask.getSleepTimer(owner).pause();
		BackupSetTask.getWaitTimer(owner).pause();
		// Goes through setStatus, while the log callbacks write the status field directly.
		BackupSetTask.getReporter(owner).setStatus(status);
		BackupSetTask.setCancelled(owner, true);
	}

	public final void onSystemError(LogEvent e)
	{
		// The status text is formatted with the task's own resources and the event's text; the
		// other stops pass a bare key, and a skip passes the event's text.
		stop(BackupSetTask.getObcRes(owner).format("BS_STOP_BY_SYSTEM_ERROR", e.toString()));
	}

	public final void onUserStop(LogEvent e)
	{
		stop("BS_STOP_BY_USER");
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		stop("BS_STOP_BY_QUOTA_EXCEEDED");
	}

	public final void onScheduledStop(LogEvent e)
	{
		stop("BS_STOP_BY_SCHEDULER");
	}

	public final void onSkip(LogEvent e)
	{
		stop(e.toString());
	}

	public final void logCompletion(LogEvent e)
	{
		String message = e.toString();

		// Compared with the resolved texts: success with error fires an error completion, plain
		// success fires an info line, and any other message fires a warning completion.
		if (BackupSetTask.getObcRes(owner).getString("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			BackupSetTask.getEvent(owner).fireLogCompleteErrorEvent(message);
		}
		else if (BackupSetTask.getObcRes(owner).getString("BS_STOP_SUCCESS").equals(message))
		{
			BackupSetTask.getEvent(owner).fireLogInfoEvent(message);
		}
		else
		{
			BackupSetTask.getEvent(owner).fireLogCompleteWarnEvent(message);
		}
	}

	/**
	 * These write only to the run's log, with no server event and no status change, unlike
	 * doLogError.
	 */
	public final void logError(LogEvent e)
	{
		BackupSetTask.getRunningMonitor(owner).logError(messageOf(e));
	}

	public final void onWarning(LogEvent e)
	{
		BackupSetTask.getRunningMonitor(owner).logWarning(messageOf(e));
	}
}
