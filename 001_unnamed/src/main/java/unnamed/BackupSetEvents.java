package unnamed;

/**
 * What the backup set tree listens to: the BackupSetNotifier of BackupManager, and, when the
 * profile holds no backup set, the dialog for a new one.
 */
public class BackupSetEvents
{
	/**
	 * The same notifier object as BackupManager.actionState, taken when the class loads.
	 */
	public static final BackupSetNotifier dispatcher = BackupManager.actionState;

	public static final void handleNoBackupSets(boolean newSet, boolean isModal)
	{
		BackupManager.newFileBackupSet(newSet, isModal);
	}
}
