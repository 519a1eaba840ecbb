/*
 * Runs BackupManager.startQuickBackup for one backup set and path on its own thread once started.
 */
package unnamed;

class WorkerThread extends Thread
{
	private final BackupSet backupSet;
	private final ButtonActionHandler handler;
	private final String path;

	WorkerThread(BackupSet backupSet, ButtonActionHandler handler, String path)
	{
		this.backupSet = backupSet;
		this.handler = handler;
		this.path = path;
	}

	public final void run()
	{
		BackupManager.startQuickBackup(backupSet, handler, path);
	}
}
