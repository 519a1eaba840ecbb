package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * What the Exchange backup library asks while it backs up: whether to back up a server or a
 * database (server, admin group, storage type, storage), whether to truncate the logs, whether to
 * stop, and the file to write each database or log file to.
 */
public abstract class MSExchangeBackupManager$BackupOption
{
	/**
	 * This answers for a whole server; the four-argument form answers for one storage under it.
	 */
	public abstract boolean doBackup(String sServer);

	public abstract boolean doBackup(String sServer, String sAdminGroup, String sStorageType, String sStorage);

	public abstract boolean doTruncateLogs();

	/**
	 * Returning true asks the library to stop.
	 */
	public abstract boolean isInterrupted();

	public abstract String getBackupFilePath(String sServer, String sAdminGroup, String sStorageType, String sStorage, String sDatabase, String sMiddleStorage);

	public abstract String getBackupFilePath(String sServer, String sAdminGroup, String sStorageType, String sStorage);
}
