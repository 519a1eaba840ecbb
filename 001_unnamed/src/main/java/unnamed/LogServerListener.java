/*
 * Receives a backup task's log events and routes them. Info and completion text goes to the task's
 * log session; warnings and errors also fire log server events on the task's event source. Each of
 * the four stop events marks the task cancelled. The send...Report methods upload the event's text
 * as a log file name, together with the profile's name and description, through a separate sender
 * for each log level.
 */
package unnamed;

/**
 * Forwards the log events of a backup task to its log session and its event
 * source, and sends error, warning and info logs to the server.
 */

class LogServerListener extends AbstractLogListener {
	private final BackupTask owner;
	
	LogServerListener(BackupTask owner) {
		this.owner = owner;
	}
	
	public final void doLogInfo(LogEvent e) {
		BackupTask.getLogSession(owner).info(e.toString());
	}
	
	public final void doLogWarn(LogEvent e) {
		BackupTask.getLogSession(owner).warn(e.toString());
		BackupTask.getEvent(owner).fireLogServerWarnEvent(e.toString());
	}
	
	// an exception payload supplies the message, otherwise the event text is used
	public final void doLogError(LogEvent e) {
		String message;
		Object payload = e.getPayload();
		if (payload instanceof Exception) {
			// For an exception payload, its own message is logged and fired instead of the event's
			// text.
			message = ((Exception) payload).getMessage();
		}
		else {
			message = e.toString();
		}
		BackupTask.getLogSession(owner).error(message);
		BackupTask.getEvent(owner).fireLogServerErrorEvent(message);
		// Leaves an "error" status file in the task's backup directory; sendWarnReport writes
		// "warning" the same way after its upload.
		owner.writeStatusFile(BackupTask.getBackupDir(owner), "error");
	}
	
	// Send error log to the server
	public final void sendErrorReport(LogEvent e) {
		Profile profile = BackupTask.getContext(owner).getProfile();
		String userName = profile.getName();
		String userEmail = profile.getDescription();
		String logFileName = e.toString();
		 
		// The profile's name and description fill the first two constructor arguments, and the
		// event text is passed as the log file name; failures are reported through the task's
		// event source.
		LogErrorFile2 sender = new LogErrorFile2( userName,
				userEmail,
				BackupTask.getBackupSet(owner).getBackupSetId(),
				BackupTask.getTimestamp(owner),
				logFileName,
				BackupTask.getContext(owner));
		sender.sendLog(BackupTask.getEvent(owner));
	}
	
	// Send warning log to the server
	public final void sendWarnReport(LogEvent e) {
		Profile profile = BackupTask.getContext(owner).getProfile();
		String userName = profile.getName();
		String userEmail = profile.getDescription();
		String logFileName = e.toString();
		 
		WarnLogSender sender = new WarnLogSender( userName,
							   userEmail,
							   BackupTask.getBackupSet(owner).getBackupSetId(),
							   BackupTask.getTimestamp(owner),
							   logFileName,
							   BackupTask.getContext(owner));
		sender.submitLog(BackupTask.getEvent(owner));
		
		owner.writeStatusFile(BackupTask.getBackupDir(owner), "warning");
	}
	
	// Send info log to the server
	public final void sendInfoReport(LogEvent e) {
		Profile profile = BackupTask.getContext(owner).getProfile();
		String userName = profile.getName();
		String userEmail = profile.getDescription();
		String logFileName = e.toString();
		
		LogInfoBackupFile sender = new LogInfoBackupFile (	userName,
								userEmail,
								BackupTask.getBackupSet(owner).getBackupSetId(),
								BackupTask.getTimestamp(owner),
								logFileName,
								BackupTask.getContext(owner));
		sender.uploadLog(BackupTask.getEvent(owner));
	}

	public final void onSystemError(LogEvent evt) {
		// Each of these four stop handlers only raises the task's cancelled flag; actually
		// stopping the task is left to code that reads the flag.
		BackupTask.setCancelled(owner, true);
	}

	public final void onUserStop(LogEvent evt) {
		BackupTask.setCancelled(owner, true);
	}

	public final void onQuotaExceeded(LogEvent evt) {
		BackupTask.setCancelled(owner, true);
	}

	public final void onScheduledStop(LogEvent evt) {
		BackupTask.setCancelled(owner, true);
	}

	public final void logCompletion(LogEvent e) {
		BackupTask.getLogSession(owner).info(e.toString());
	}
}
