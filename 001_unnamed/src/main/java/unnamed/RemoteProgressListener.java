package unnamed;

/**
 * Stops a file download of a restore when the restore is interrupted.
 */
class RemoteProgressListener implements ProgressListener
{
	private final RemoteRestoreTask task;

	RemoteProgressListener(RemoteRestoreTask task)
	{
		this.task = task;
	}

	public final void onComplete(LogEvent e)
	{
		// Only sets the flag. Nothing here ever clears it.
		task.cancelled = true;
	}
}
