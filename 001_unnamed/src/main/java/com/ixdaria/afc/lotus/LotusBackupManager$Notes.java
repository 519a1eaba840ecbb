package com.ixdaria.afc.lotus;

import java.io.File;
import java.util.Calendar;

import unnamed.DateUtil;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * Lotus Notes backup manager
 */
public class LotusBackupManager$Notes extends LotusBackupManager
{
	/**
	 * Captured once per manager; a later daylight saving change is not reflected.
	 */
	private final int TIME_ZONE_OFFSET       = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
	private final int DAYLIGHT_SAVING_OFFSET = Calendar.getInstance().get(Calendar.DST_OFFSET);
	
	private String sNotesIniPath = null;
	private String sAppDir = null;
	private String sDataDir = null;
	
	/**
	 * [Constructor] Create LotusBackupManager$Notes instance
	 *
	 * @throws LotusExpt - Lotus Notes expection
	 */
	public LotusBackupManager$Notes(String sNotesIniPath) throws LotusExpt
	{
		this.sNotesIniPath = sNotesIniPath;
	}
	
	/**
	 * Get the path of notes.ini file
	 * 
	 * @return String	The absolute path of notes.ini
	 */
	public final String getNotesIniPath()
	{
		return this.sNotesIniPath;
	}
	
	/**
	 * Get the program directory
	 *
	 * @return String	The absolute path of the Notes program directory
	 */
	public final String getAppDir(String sIdPath)
	{
		if(sAppDir != null)
		{
			return sAppDir;
		}
		
		// sIdPath is not used; the result is cached unless it is null.
		sAppDir = getNotesAppDir();
		
		return sAppDir;
	}
	
	/**
	 * Get the data directory
	 * 
	 * @return String	The absolute path of the Notes data directory
	 */
	public final String getDataDir()
	{
		if(sDataDir != null)
		{
			return sDataDir;
		}
		
		// Cached after the first call, including an empty string.
		sDataDir = getNotesDataDir();
		
		return sDataDir;
	}
	
	/**
	 * Get the version of Notes
	 * 
	 * @return String	Notes version
	 */
	public final String getVersion()
	{
		return getNotesVersion();
	}

	/**
	 * Get an array of all the files/subdirectories in the given path
	 *
	 * @param 	sLotusServer 	Whether it is local or a lotus server
	 * @param 	sConfigPath 	Path to be parsed
	 * @return 	Array of all the files/subdirectories in the given path
	 */
	public final LotusFile[] listFiles(String sLotusServer, String sConfigPath)
	{
		// Locks on the local server name shared by all managers
		synchronized ("\"\"")
		{
			String[] sFiles = listNotesFiles(sLotusServer, sConfigPath);
			if (sFiles == null)
			{
				return new LotusFile[0];
			}

			// Each file is described by 6 consecutive entries
			LotusFile[] flFiles = new LotusFile[sFiles.length / 6];
			for (int iIndex = 0; iIndex < flFiles.length; iIndex++)
			{
				String sName         = sFiles[(iIndex * 6) + 0];
				String sFileType     = sFiles[(iIndex * 6) + 1];
				String sFileID       = sFiles[(iIndex * 6) + 2];
				String sFileFullPath = sFiles[(iIndex * 6) + 3];

				long lModifiedTime = 0;
				if ("$NOTEFILE".equals(sFileType))
				{
					// Entries 4 and 5 must be numeric or NumberFormatException is thrown; local
					// zone and DST offsets are added.
					lModifiedTime = DateUtil.toDate(Long.parseLong(sFiles[(iIndex * 6) + 4])).getTime() +
						Long.parseLong(sFiles[(iIndex * 6) + 5]) +
						TIME_ZONE_OFFSET +
						DAYLIGHT_SAVING_OFFSET;
					flFiles[iIndex] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
				else
				{
					File flTemp = new File(sFileFullPath);
					lModifiedTime = flTemp.lastModified();
					flFiles[iIndex] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
			}

			return flFiles;
		}
	}

	/**
	 * Get an array of all the Notes databases in the given path
	 *
	 * @param 	sLotusServer 	Whether it is local or a lotus server
	 * @param 	sConfigPath 	Path to be parsed
	 * @return 	Array of all the files/subdirectories in the given path
	 */
	public final LotusFile[] listDBFiles(String sLotusServer, String sConfigPath)
	{
		synchronized ("\"\"")
		{
			String[] sFiles = listNotesDBFiles(sLotusServer, sConfigPath);
			if (sFiles == null)
			{
				return new LotusFile[0];
			}

			LotusFile[] flFiles = new LotusFile[sFiles.length / 6];
			for (int iIndex = 0; iIndex < flFiles.length; iIndex++)
			{
				String sName         = sFiles[(iIndex * 6) + 0];
				String sFileType     = sFiles[(iIndex * 6) + 1];
				String sFileID       = sFiles[(iIndex * 6) + 2];
				String sFileFullPath = sFiles[(iIndex * 6) + 3];

				long lModifiedTime = 0;
				if ("$NOTEFILE".equals(sFileType))
				{
					lModifiedTime = DateUtil.toDate(Long.parseLong(sFiles[(iIndex * 6) + 4])).getTime() +
						Long.parseLong(sFiles[(iIndex * 6) + 5]) +
						TIME_ZONE_OFFSET +
						DAYLIGHT_SAVING_OFFSET;
					flFiles[iIndex] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
				else
				{
					File flTemp = new File(sFileFullPath);
					lModifiedTime = flTemp.lastModified();
					flFiles[iIndex] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
			}

			return flFiles;
		}
	}

	/**
	 * Backup Lotus database.
	 * The backup file needs to be recovered for it to become a normal notes database.
	 *
	 * @param 	sLotusServer 	the env server
	 * @param 	sConfigPath		the path of the database file to backup
	 * @return 	String			the result of the backup
	 */
	public final String backupDB(String sLotusServer, String sConfigPath)
	{
		return backupNotesDB(sLotusServer, sConfigPath);
	}

	/**
	 * Archive version of spool for translogs
	 *
	 * @param sLogTag
	 * @param sLotusServer
	 */
	public final String spoolArchiveLogs(String sLogTag, String sLotusServer)
	{
		return spoolNotesArchiveLogs(sLogTag, sLotusServer);
	}

	/**
	 * backup/copy file from source to destination
	 *
	 * @param 	sServer 		Whether it is local or a server
	 * @param 	sSrc 			- source file to be copied/backed up
	 * @param 	sDst 			- destination file to be copied/backed up to
	 * @param 	lModifiedTime 	- last modified time set on the destination file for the local server
	 * @return 	The result of the copy
	 */
	public final String copyFile(String sServer, String sSrc, String sDst, long lModifiedTime)
	{
		String sRet = copyNotesFile(sServer, sSrc, sDst);

		// The file time is only set when the server is the quoted empty local name.
		if ("\"\"".equals(sServer))
		{
			File f = new File(sDst);
			f.setLastModified(lModifiedTime);
		}

		return sRet;
	}

	/**
	 * Get the value of a particular Notes environment variable.
	 *
	 * @param 	sName 	the name of the env variable to get value.
	 * @return 	String	the value.
	 */
	public final String getEnvironmentString(String sName)
	{
		return getNotesEnvironmentString(sName);
	}

	/**
	 * Check whether a backupFile is a valid backup file.
	 *
	 * @param 	sBackupFile 	String	specifying the backup file to check.
	 * @return 	the result of the check
	 */
	public final String checkBackupFile(String sBackupFile)
	{
		return checkNotesBackupFile(sBackupFile);
	}

	/**
	 * Recover a Notes backup nsf file to a normal notes nsf file.
	 *
	 * @param 	sBackupFile 	String 		specifying the backup file to recover.
	 * @param 	sDir 			String 		specifying the directory path to which to recover the file.
	 * @param  	bIgnoreDbExist 	boolean
	 * @return 	the result of the recovery
	 */
	public final String recoverBackupFile(String sBackupFile, String sDir, boolean bIgnoreDbExist)
	{
		return recoverNotesBackupFile(sBackupFile, sDir, bIgnoreDbExist);
	}

	/**
	 * Restore database files.
	 *
	 * @param 	sBackupFile backup file (inlcuding path)
	 * @param 	sDbPath destination path
	 * @param 	sTransLogPath transaction log path
	 * @return the result of the restore
	 */
	public final String restoreDB(String sBackupFile, String sDbPath, String sTransLogPath)
	{
		return restoreNotesDB(sBackupFile, sDbPath, sTransLogPath);
	}

	/**
	 * Get the transaction log style
	 * @return String	the transaction log style
	 */
	public final String getTransLogStyle()
	{
		return getNotesTransLogStyle();
	}
}
