package unnamed;

/**
 * Runs the backup of an Exchange mail set off the calling thread.
 */
class ExchangeMailBackupThread extends Thread
{
	private final BackupSet backupSet;
	private final ButtonActionHandler listener;
	private final String type;

	ExchangeMailBackupThread(BackupSet backupSet, ButtonActionHandler listener, String type)
	{
		this.backupSet = backupSet;
		this.listener = listener;
		this.type = type;
	}

	public final void run()
	{
		// type is passed on as given, and the caller's thread is not held while the backup runs.
		BackupManager.startDatabaseBackup(backupSet, listener, type);
	}
}
