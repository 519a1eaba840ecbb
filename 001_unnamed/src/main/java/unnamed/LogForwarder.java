/*
 * Every log and report method first checks that the task is still running and drops the event
 * otherwise; the four stop handlers and logCompletion do not check. The reporter's status string
 * is the shared outcome: a warning raises it to with-warning, an error to with-error, and a later
 * warning never lowers an error. Each stop pauses the task's sleeper and pause lock, records the
 * reason in the reporter and marks the task interrupted.
 */
package unnamed;

/**
 * The listener of an MS SQL Server set's upload (MssqlBackupTask): writes the run's log lines to
 * its monitor and sends them to the server, keeps the run's outcome (with warnings, with errors)
 * in the reporter, and stops the run on any of the four stops.
 */
class LogForwarder extends AbstractLogListener
{
	private final MssqlBackupTask task;

	LogForwarder(MssqlBackupTask task)
	{
		this.task = task;
	}

	public final void doLogInfo(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		MssqlBackupTask.getMonitor(task).logInfo(logEvent.toString());
	}

	public final void doLogWarn(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		MssqlBackupTask.getMonitor(task).logWarning(logEvent.toString());
		// Example: warn, error, warn leaves the status at BS_STOP_SUCCESS_WITH_ERROR, because the
		// second warning finds the error status and leaves it.
		if (!"BS_STOP_SUCCESS_WITH_ERROR".equals(MssqlBackupTask.getReporter(task).status))
			MssqlBackupTask.getReporter(task).status = "BS_STOP_SUCCESS_WITH_WARNING";
		MssqlBackupTask.getEvent(task).fireLogServerWarnEvent(logEvent.toString());
	}

	public final void doLogError(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		Object obj = logEvent.getDetail();
		// An Exception detail gives its own message; any other detail falls back to the event's
		// text.
		String msg = obj instanceof Exception ? ((Exception) obj).getMessage() : logEvent.toString();
		MssqlBackupTask.getMonitor(task).logError(msg);
		MssqlBackupTask.getEvent(task).fireLogServerErrorEvent(msg);
		MssqlBackupTask.getReporter(task).status = "BS_STOP_SUCCESS_WITH_ERROR";
	}

	public final void sendInfoReport(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		// Each report is built from the profile's name and description, the set's id, the run's
		// timestamp and the event text, and goes out through the task's event.
		Profile profile = MssqlBackupTask.getContext(task).getProfile();
		new LogInfoRequest(profile.getName(), profile.getDescription(), MssqlBackupTask.getBackupSet(task).getBackupSetId(),
			MssqlBackupTask.getTimestamp(task), logEvent.toString(), MssqlBackupTask.getContext(task)).upload(MssqlBackupTask.getEvent(task));
	}

	public final void sendWarnReport(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		Profile profile = MssqlBackupTask.getContext(task).getProfile();
		new WarnLog(profile.getName(), profile.getDescription(), MssqlBackupTask.getBackupSet(task).getBackupSetId(),
			MssqlBackupTask.getTimestamp(task), logEvent.toString(), MssqlBackupTask.getContext(task)).send(MssqlBackupTask.getEvent(task));
	}

	public final void sendErrorReport(LogEvent logEvent)
	{
		if (!MssqlBackupTask.isRunning(task))
			return;
		Profile profile = MssqlBackupTask.getContext(task).getProfile();
		new ErrorUploadCmd(profile.getName(), profile.getDescription(), MssqlBackupTask.getBackupSet(task).getBackupSetId(),
			MssqlBackupTask.getTimestamp(task), logEvent.toString(), MssqlBackupTask.getContext(task)).submit(MssqlBackupTask.getEvent(task));
	}

	private final void stop(String status)
	{
		MssqlBackupTask.getSleeper(task).pause();
		MssqlBackupTask.getPauseLock(task).pause();
		MssqlBackupTask.getReporter(task).setStopReason(status);
		MssqlBackupTask.setInterrupted(task, true);
	}

	public final void onSystemError(LogEvent logEvent)
	{
		// Only the system error reason carries the event text, as an argument of
		// BS_STOP_BY_SYSTEM_ERROR; the other stops record just their key.
		stop(MssqlBackupTask.getRes(task).formatMessage("BS_STOP_BY_SYSTEM_ERROR", logEvent.toString()));
	}

	public final void onUserStop(LogEvent logEvent)
	{
		stop("BS_STOP_BY_USER");
	}

	public final void onQuotaExceeded(LogEvent logEvent)
	{
		stop("BS_STOP_BY_QUOTA_EXCEEDED");
	}

	public final void onSchedulerStop(LogEvent logEvent)
	{
		stop("BS_STOP_BY_SCHEDULER");
	}

	public final void logCompletion(LogEvent logEvent)
	{
		String message = logEvent.toString();
		// The event text is compared with the texts of the two keys as the task's resources give
		// them; any other text is reported as completion with warnings.
		if (MssqlBackupTask.getRes(task).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
			MssqlBackupTask.getEvent(task).fireLogCompleteErrorEvent(message);
		else if (MssqlBackupTask.getRes(task).getMessage("BS_STOP_SUCCESS").equals(message))
			MssqlBackupTask.getEvent(task).fireLogInfoEvent(message);
		else
			MssqlBackupTask.getEvent(task).fireLogCompleteWarnEvent(message);
	}
}
