package unnamed;

/**
 * The service paths of the file backup requests (each request class names the one it uses), and
 * the version shown in a job's start message.
 */
public class BackupPaths
{
	/**
	 * These three names hold one value.
	 */
	public static final String FILE_PATH = AppConstants.fileDir;
	public static final String BACKUP_PATH = AppConstants.fileDir;
	public static final String dir = AppConstants.fileDir;
	/**
	 * LogInfo of the Lotus Notes job.
	 */
	public static final String basePath = AppConstants.notesDir;

	/**
	 * Both names hold the version.
	 */
	public static final String SYSTEM_INFO = AppConstants.version;
	public static final String backupSetDir = AppConstants.version;
}
