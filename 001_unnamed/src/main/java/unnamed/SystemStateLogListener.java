/*
 * Handles the log events of a SystemStateBackupTask, reaching the task's state through its static
 * accessors. Info, warnings and errors are written to the task's BackupMonitor. Warnings and
 * errors are also fired again as server log events. The report methods upload info, warnings and
 * errors to the server, each tagged with the set id and the run time. Errors and sent warnings
 * mark the job directory's status. Each of the four stop events sets the task's cancelled flag,
 * which keeps the dump from starting if it has not started yet.
 */
package unnamed;

/**
 * The listener of a System State run's dump half (SystemStateBackupTask): writes the run's log
 * lines to its BackupMonitor, sends them to the server, marks the job's warnings and errors for
 * the upload half and stops the run on any of the four stops.
 */
class SystemStateLogListener extends AbstractLogListener
{
	private final SystemStateBackupTask owner;

	SystemStateLogListener(SystemStateBackupTask owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		SystemStateBackupTask.getLogger(owner).info(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		SystemStateBackupTask.getLogger(owner).warn(e.toString());
		// Only warnings and errors are forwarded to the server from here; info stays local.
		SystemStateBackupTask.getEvent(owner).fireLogServerWarnEvent(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		Object o = e.getData();
		// When an exception is attached as data, its own message is logged; any other event is
		// logged as its text.
		String msg = o instanceof Exception ? ((Exception) o).getMessage() : e.toString();
		SystemStateBackupTask.getLogger(owner).error(msg);
		SystemStateBackupTask.getEvent(owner).fireLogServerErrorEvent(msg);
		// The job directory is marked "error" here, while sendWarnReport marks it "warning" in the
		// same way.
		owner.updateJobStatus(SystemStateBackupTask.getJobDir(owner), "error");
	}

	public final void sendInfoReport(LogEvent e)
	{
		PropertyConfigFile config = SystemStateBackupTask.getContext(owner).getServerConfig();
		// Each report builds a new request from the server config's id and password and uploads it
		// at once, passing the event along.
		new LogInfoRequest(config.getId(), config.getPassword(), SystemStateBackupTask.getBackupSet(owner).getBackupSetId(),
			SystemStateBackupTask.getTimestamp(owner), e.toString(), SystemStateBackupTask.getContext(owner))
			.uploadInfo(SystemStateBackupTask.getEvent(owner));
	}

	public final void sendWarnReport(LogEvent e)
	{
		PropertyConfigFile config = SystemStateBackupTask.getContext(owner).getServerConfig();
		new WarnLog(config.getId(), config.getPassword(), SystemStateBackupTask.getBackupSet(owner).getBackupSetId(),
			SystemStateBackupTask.getTimestamp(owner), e.toString(), SystemStateBackupTask.getContext(owner))
			.uploadWarning(SystemStateBackupTask.getEvent(owner));
		owner.updateJobStatus(SystemStateBackupTask.getJobDir(owner), "warning");
	}

	public final void sendErrorReport(LogEvent e)
	{
		PropertyConfigFile config = SystemStateBackupTask.getContext(owner).getServerConfig();
		new ErrorUploadCmd(config.getId(), config.getPassword(), SystemStateBackupTask.getBackupSet(owner).getBackupSetId(),
			SystemStateBackupTask.getTimestamp(owner), e.toString(), SystemStateBackupTask.getContext(owner))
			.uploadError(SystemStateBackupTask.getEvent(owner));
	}

	public final void onSystemError(LogEvent e)
	{
		// All four stops set the same flag. runBackup reads it only once, before the dump, so a
		// stop during the dump does not end it through this flag.
		SystemStateBackupTask.setCancelled(owner, true);
	}

	public final void onUserStop(LogEvent e)
	{
		SystemStateBackupTask.setCancelled(owner, true);
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		SystemStateBackupTask.setCancelled(owner, true);
	}

	public final void onScheduledStop(LogEvent e)
	{
		SystemStateBackupTask.setCancelled(owner, true);
	}
}
