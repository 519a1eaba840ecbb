package unnamed;

/**
 * The service paths of the log and file request classes that name them here.
 */
public class ServicePaths
{
	/**
	 * serverLogPath, infoLogPath and MOVED_FILE_BASE all resolve to AppConstants.fileDir;
	 * warnLogPath and LOG_ERROR_BASE resolve to mysqlDir.
	 */
	public static final String serverLogPath = AppConstants.fileDir;
	public static final String infoLogPath = AppConstants.fileDir;
	/**
	 * LogWarn and LogError of the MySQL job.
	 */
	public static final String warnLogPath = AppConstants.mysqlDir;
	public static final String LOG_ERROR_BASE = AppConstants.mysqlDir;
	public static final String MOVED_FILE_BASE = AppConstants.fileDir;
	/**
	 * UpdatedFile of the MS Exchange test job.
	 */
	public static final String UPDATED_FILE_BASE = AppConstants.msexchangeDir;
}
