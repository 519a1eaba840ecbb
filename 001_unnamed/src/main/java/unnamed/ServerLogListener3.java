package unnamed;

/**
 * The listener of an MS SQL Server backup run (SqlServerBackupTask): writes the run's log lines
 * to its BackupMonitor, sends the server's log lines and stops the run on any of the four stops.
 */
class ServerLogListener3 extends AbstractLogListener
{
	private final SqlServerBackupTask owner;

	ServerLogListener3(SqlServerBackupTask owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		SqlServerBackupTask.getHelper(owner).info(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		SqlServerBackupTask.getHelper(owner).warn(e.toString());
		SqlServerBackupTask.getEvent(owner).fireLogServerWarnEvent(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		Object o = e.getData();
		String msg = o instanceof Exception ? ((Exception) o).getMessage() : e.toString();
		SqlServerBackupTask.getHelper(owner).error(msg);
		SqlServerBackupTask.getEvent(owner).fireLogServerErrorEvent(msg);
	}

	public final void sendInfoReport(LogEvent e)
	{
		Profile profile = SqlServerBackupTask.getContext(owner).getProfile();
		new InfoLogSender(profile.getName(), profile.getDescription(), SqlServerBackupTask.getSelection(owner).getBackupSetId(),
			SqlServerBackupTask.getTimestamp(owner), e.toString(), SqlServerBackupTask.getContext(owner)).sendLog(SqlServerBackupTask.getEvent(owner));
	}

	public final void sendWarnReport(LogEvent e)
	{
		Profile profile = SqlServerBackupTask.getContext(owner).getProfile();
		new ObcWarnMessage(profile.getName(), profile.getDescription(), SqlServerBackupTask.getSelection(owner).getBackupSetId(),
			SqlServerBackupTask.getTimestamp(owner), e.toString(), SqlServerBackupTask.getContext(owner)).sendWarning(SqlServerBackupTask.getEvent(owner));
	}

	public final void sendErrorReport(LogEvent e)
	{
		Profile profile = SqlServerBackupTask.getContext(owner).getProfile();
		new ErrorLog(profile.getName(), profile.getDescription(), SqlServerBackupTask.getSelection(owner).getBackupSetId(),
			SqlServerBackupTask.getTimestamp(owner), e.toString(), SqlServerBackupTask.getContext(owner)).checkLogReply(SqlServerBackupTask.getEvent(owner));
	}

	private final void stop()
	{
		SqlServerBackupTask.getLock(owner).pause();
		SqlServerBackupTask.setCancelled(owner, true);
	}

	public final void onSystemError(LogEvent e)
	{
		stop();
	}

	public final void onUserStop(LogEvent e)
	{
		stop();
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		stop();
	}

	public final void onScheduledStop(LogEvent e)
	{
		stop();
	}
}
