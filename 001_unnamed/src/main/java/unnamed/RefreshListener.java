package unnamed;

/**
 * Stops the upload of the changed files when the backup run stops.
 */
class RefreshListener extends AbstractLogListener
{
	private final FileBackupTask owner;

	RefreshListener(FileBackupTask owner)
	{
		this.owner = owner;
	}

	public final void onSystemError(LogEvent e)
	{
		owner.stopped = true;
	}

	public final void onUserStop(LogEvent e)
	{
		owner.stopped = true;
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		owner.stopped = true;
	}

	public final void onScheduledStop(LogEvent e)
	{
		owner.stopped = true;
	}
}
