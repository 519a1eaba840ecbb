/*
 * Log listener that routes a backup job's log events to the job's session logger. Warnings and
 * errors are also fired again as server log events. The three report methods each build a record
 * from the profile name and description, the backup set id, the job timestamp and the event text,
 * then fire it on the job's event source. Error logs and warning reports also write a status to
 * the job's data file. All four stop and error callbacks set the job's log-started flag.
 */
package unnamed;

class ServerLogListener extends AbstractLogListener
{
	private final BackupJob owner;
	ServerLogListener(BackupJob owner)
	{
		this.owner = owner;
	}
	// Save info message.
	public final void doLogInfo(LogEvent e)
	{
		BackupJob.getSessionLock(this.owner).info(e.toString());
	}
	// Save warning message and fire a log warning event.
	public final void doLogWarn(LogEvent e)
	{
		BackupJob.getSessionLock(this.owner).warn(e.toString());

		BackupJob.getEvent(this.owner).fireLogServerWarnEvent(e.toString());
	}
	// Save error message and fire a log error event.
	public final void doLogError(LogEvent e)
	{
		// The event text is the default message; an Exception payload replaces it with getMessage,
		// which may be null.
		Object eVal = e.getValue();
		String errorMessage = e.toString();

		if(eVal instanceof Exception)
		{
			// Use the exception's own message.
			errorMessage = ((Exception)eVal).getMessage();
		}

		BackupJob.getSessionLock(this.owner).error(errorMessage);

		BackupJob.getEvent(this.owner).fireLogServerErrorEvent(errorMessage);

		// The error status is written after the message has been logged and fired.
		this.owner.updateStatus(BackupJob.getDataFile(this.owner), "error");
	}
	public final void sendInfoReport(LogEvent evt)
	{
		Profile profile = BackupJob.getContext(this.owner).getProfile();

		String profileName = profile.getName();
		String profileDescription = profile.getDescription();
		String message = evt.toString();
		LogInfoRecord record = new LogInfoRecord(profileName,
									   profileDescription,
									   BackupJob.getBackupSet(this.owner).getId(),
									   BackupJob.getTimestamp(this.owner),
									   message,
									   BackupJob.getContext(this.owner));
		record.fireInfo(BackupJob.getEvent(this.owner));
	}
	public final void sendWarnReport(LogEvent evt)
	{
		Profile profile = BackupJob.getContext(this.owner).getProfile();

		String profileName = profile.getName();
		String profileDescription = profile.getDescription();
		String message = evt.toString();
		ErrorLogRequest record = new ErrorLogRequest(profileName,
									   profileDescription,
									   BackupJob.getBackupSet(this.owner).getId(),
									   BackupJob.getTimestamp(this.owner),
									   message,
									   BackupJob.getContext(this.owner));
		record.fireWarning(BackupJob.getEvent(this.owner));

		// Only the warning report writes a status; the info and error reports do not.
		this.owner.updateStatus(BackupJob.getDataFile(this.owner), "warning");
	}
	public final void sendErrorReport(LogEvent evt)
	{
		Profile profile = BackupJob.getContext(this.owner).getProfile();

		String profileName = profile.getName();
		String profileDescription = profile.getDescription();
		String message = evt.toString();
		LogErrorRecord record = new LogErrorRecord(profileName,
									   profileDescription,
									   BackupJob.getBackupSet(this.owner).getId(),
									   BackupJob.getTimestamp(this.owner),
									   message,
									   BackupJob.getContext(this.owner));
		// Unlike doLogError, this report leaves the job's data file status unchanged.
		record.fireError(BackupJob.getEvent(this.owner));
	}

	public final void onSystemError(LogEvent e)
	{
		BackupJob.setLogStarted(this.owner, true);
	}
	public final void onUserStop(LogEvent e)
	{
		BackupJob.setLogStarted(this.owner, true);
	}
	public final void onQuotaExceeded(LogEvent e)
	{
		BackupJob.setLogStarted(this.owner, true);
	}
	public final void onScheduledStop(LogEvent e)
	{
		BackupJob.setLogStarted(this.owner, true);
	}
	public final void logCompletion(LogEvent e)
	{
		BackupJob.getSessionLock(this.owner).info(e.toString());
	}
}
