/*
 * Task listener that marks its owning backup file system as aborted whenever a system error, a
 * user stop or a scheduled stop is reported.
 */
package unnamed;

class AbortOnErrorListener2 extends TaskListenerAdapter
{
	private final BackupSetFileSystem owner;

	AbortOnErrorListener2(final BackupSetFileSystem owner_) { owner = owner_; }

	public final void onSystemError(final LogEvent event)
	{
		BackupSetFileSystem.setAborted(owner, true);
	}
	public final void onUserStop(final LogEvent event)
	{
		BackupSetFileSystem.setAborted(owner, true);
	}
	public final void onScheduledStop(final LogEvent event)
	{
		BackupSetFileSystem.setAborted(owner, true);
	}
}
