package unnamed;

/**
 * The listener of a Lotus Notes seed run (BackupTask3): writes the run's log lines to its
 * BackupMonitor and stops the run on any of the four stops.
 */
class TaskLogListener4 extends AbstractLogListener
{
	private final BackupTask3 owner;

	TaskLogListener4(BackupTask3 owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupTask3.getDestination(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupTask3.getDestination(owner).logWarning(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		Object o = e.getData();
		BackupTask3.getDestination(owner).logError(o instanceof Exception ? ((Exception) o).getMessage() : e.toString());
	}

	private final void stop()
	{
		BackupTask3.getLock(owner).pause();
		BackupTask3.setCancelled(owner, true);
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
