/*
 * Writes a stopping backup set job's events into that job's log writer and records why the job
 * stopped as a status key. Errors, system errors and user stops set the status. The completion
 * event is fired again on the job's event at error, warning or info level, depending on which
 * resource message its text matches.
 */
package unnamed;

class BackupStopLogger extends AbstractLogListener
{
	private final BackupSetJob job;

	BackupStopLogger(BackupSetJob job)
	{
		this.job = job;
	}

	public void doLogInfo(LogEvent e)
	{
		BackupSetJob.getLogWriter(job).logInfo(e.toString());
	}

	public void doLogWarn(LogEvent e)
	{
		BackupSetJob.getLogWriter(job).logWarn(e.toString());
	}

	public void doLogError(LogEvent e)
	{
		Object obj = e.getPayload();
		// An exception payload logs only its message; any other payload falls back to the event's
		// text.
		String errorMessage = obj instanceof Exception ? ((Exception) obj).getMessage() : e.toString();
		BackupSetJob.getLogWriter(job).logError(errorMessage);
 		BackupSetJob.setStatus(job, "BS_STOP_SUCCESS_WITH_ERROR");
	}

	public void logCompletion(LogEvent e)
	{
		String eMessage = e.toString();
		if (BackupSetJob.getRes(job).getString("BS_STOP_SUCCESS_WITH_ERROR").equals(eMessage)) {
			BackupSetJob.getEvent(job).fireLogErrorEvent(eMessage);
		} else if (BackupSetJob.getRes(job).getString("BS_STOP_SUCCESS_WITH_WARNING").equals(eMessage)) {
			BackupSetJob.getEvent(job).fireLogWarnEvent(eMessage);
		} else {
			BackupSetJob.getEvent(job).fireLogInfoEvent(eMessage);
		}
	}

	public void onSystemError(LogEvent e)
	{
		BackupSetJob.setStopped(job, true);
		BackupSetJob.setStatus(job, "BS_STOP_BY_SYSTEM_ERROR");
	}

	public void onUserStop(LogEvent e)
	{
		BackupSetJob.setStopped(job, true);
		BackupSetJob.setStatus(job, "BS_STOP_BY_USER");
	}
}
