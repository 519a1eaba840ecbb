package unnamed;

/**
 * The service paths of the control requests (start, info, updated file) that name them here.
 */
public class ObcDefines
{
	/**
	 * Updated-file requests use the same path as AppConstants.fileDir.
	 */
	public static final String D_UPDATEDFILE_CONTROL_PREFIX = AppConstants.fileDir;
	/**
	 * LogInfo of the MySQL job.
	 */
	public static final String D_BACKUPFILE_CONTROL_PREFIX = AppConstants.mysqlDir;
	/**
	 * LogStartBackup and LogInfo of the Lotus Domino job.
	 */
	public static final String D_CONTROL_FILENAME_SUFFIX = AppConstants.dominoDir;
}
