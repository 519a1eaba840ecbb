/*
 * Each callback reaches the owning job only through BackupSetJob's static accessors, so the
 * listener keeps no state beyond that reference. Info and warning events go straight to the log
 * writer; error events are logged and also set the job status. Completion messages are matched
 * against the resource texts of two stop statuses to pick which event kind to fire, and
 * system-error and user-stop events mark the job stopped with their own status.
 */
package unnamed;

/**
 * Passes backup log events on to the owning BackupSetJob's logger and log event source, and
 * records why the backup stopped.
 */
class BackupLogListener3 extends AbstractLogListener
{
	private final BackupSetJob owner;

	BackupLogListener3(BackupSetJob owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupSetJob.getLogWriter(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupSetJob.getLogWriter(owner).logWarn(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		// An exception carried as event data is logged by its message rather than by the event's
		// text.
		Object obj = e.getData();
		String message;
		if (obj instanceof Exception)
		{
			message = ((Exception) obj).getMessage();
		}
		else
		{
			message = e.toString();
		}

		BackupSetJob.getLogWriter(owner).logError(message);

		BackupSetJob.setStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
	}

	public final void logCompletion(LogEvent e)
	{
		String message = e.toString();

		// Matching is exact text equality with the resolved resource strings; any other completion
		// message falls through to an info event.
		if (BackupSetJob.getRes(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			BackupSetJob.getEvent(owner).fireLogErrorEvent(message);
		}
		else if (BackupSetJob.getRes(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(message))
		{
			BackupSetJob.getEvent(owner).fireLogWarnEvent(message);
		}
		else
		{
			BackupSetJob.getEvent(owner).fireLogInfoEvent(message);
		}
	}

	public final void onSystemError(LogEvent e)
	{
		BackupSetJob.setStopped(owner, true);
		BackupSetJob.setStatus(owner, "BS_STOP_BY_SYSTEM_ERROR");
	}

	public final void onUserStop(LogEvent e)
	{
		BackupSetJob.setStopped(owner, true);
		BackupSetJob.setStatus(owner, "BS_STOP_BY_USER");
	}
}
