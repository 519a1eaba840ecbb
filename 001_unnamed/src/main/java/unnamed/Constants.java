package unnamed;

/**
 * The names the request classes and jobs read for the client version, the platform and the
 * server's service paths. The values themselves are held by AppConstants: each request class
 * names its service path under a name of its own, and that path is the directory of the backup
 * type whose job sends the request (e.g. the MySQL job's GetFileList goes to mysqlDir).
 */
public class Constants extends AppConstants
{
	// client version, sent as "ver=" and shown in the start message of every job
	public static final String VERSION = version;
	/**
	 * Each of these names holds the same version value; a request class reads the name of its own.
	 */
	public static final String BUILD_VERSION = version;
	public static final String BUILD = version;
	public static final String releaseInfo = version;
	public static final String startInfo = version;
	public static final String START_DETAIL = version;
	public static final String BASE_DIR = version;
	public static final String backupSetDir = version;

	/**
	 * The version part of the restore service path "/obs/restore/obm" + suffix + "/".
	 */
	public static final String RESTORE_PATH_SUFFIX = majorVersion;
	/**
	 * The same value as RESTORE_PATH_SUFFIX, under another name.
	 */
	public static final String obmPathSuffix = majorVersion;

	// platform
	public static final String OS_NAME = osName;
	public static final String OS_PLATFORM = osName;
	public static final String LINE_SEPARATOR = lineSeparator;

	// services of the account itself (profile, trial), not of a backup type
	public static final String URL_PREFIX = baseDir;
	/**
	 * All of these equal URL_PREFIX, so changing baseDir moves every account service at once.
	 */
	public static final String baseUrl = baseDir;
	public static final String serverPath = baseDir;
	public static final String SERVLET_PATH = baseDir;

	// file backup, and the base request classes the other types extend
	public static final String SERVICE_PATH = fileDir;
	/**
	 * Every name in this group is fileDir; a request class naming one of them goes to the file
	 * backup directory.
	 */
	public static final String FILE_LIST_PATH = fileDir;
	public static final String OBC_DIR = fileDir;
	public static final String BASE_PATH = fileDir;
	public static final String REPORT_FOLDER = fileDir;
	public static final String NEW_DIR = fileDir;
	public static final String PREFIX = fileDir;

	// Oracle
	public static final String logServicePrefix = oracleDir;
	/**
	 * All of these are oracleDir, the directory the Oracle job's requests go to.
	 */
	public static final String PATH_PREFIX = oracleDir;
	public static final String LOG_ERROR_PATH = oracleDir;
	public static final String basePath = oracleDir;
	public static final String ERROR_LOG_PREFIX = oracleDir;

	// MySQL
	public static final String PRIMARY_PREFIX = mysqlDir;
	/**
	 * All of these are mysqlDir, e.g. where the MySQL job's GetFileList goes.
	 */
	public static final String SECONDARY_PREFIX = mysqlDir;
	public static final String LOG_DIR = mysqlDir;
	public static final String COMMAND_FOLDER = mysqlDir;

	// MS SQL Server
	public static final String LOG_SERVICE_PATH = mssqlDir;
	/**
	 * Both are mssqlDir.
	 */
	public static final String logDirectory = mssqlDir;

	// MS Exchange Server
	public static final String SERVICE_PREFIX = msexchangeDir;
	/**
	 * Each group below holds one directory under several names; change the directory, not the
	 * names.
	 */
	public static final String newFilePrefix = msexchangeDir;
	public static final String configDir = msexchangeDir;
	public static final String logInfoDirectory = msexchangeDir;

	// MS Exchange mail
	public static final String movedFileDir = msExchangeMailDir;
	public static final String updatedFilePrefix = msExchangeMailDir;
	public static final String backupServicePath = msExchangeMailDir;
	public static final String altBasePath = msExchangeMailDir;
	public static final String startBackupLogDir = msExchangeMailDir;
	public static final String FILE_SERVICE_PATH = msExchangeMailDir;

	// MS Exchange mail (MAPI)
	public static final String FILE_SERVICE_PREFIX = mapiMailDir;
	public static final String baseDirectory = mapiMailDir;
	public static final String LOG_PREFIX = mapiMailDir;

	// Lotus Domino
	public static final String ERROR_SERVICE_PREFIX = dominoDir;
	public static final String FILE_DIR = dominoDir;
	public static final String SET_SERVICE_PATH = dominoDir;
	public static final String DELETED_FILE_PREFIX = dominoDir;
	public static final String logWarnDirectory = dominoDir;

	// Lotus Notes
	public static final String logServicePath = notesDir;
	public static final String WARN_LOG_PREFIX = notesDir;

	// System State
	public static final String servicePrefix = systemStateDir;
	public static final String DELETED_FILE_PATH = systemStateDir;
}
