package com.ixdaria.afc.lotus;

import java.io.File;
import java.util.Calendar;

import unnamed.DateUtil;
import unnamed.StringUtil;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * Lotus Domino backup manager
 */
public class LotusBackupManager$Domino extends LotusBackupManager
{
	/**
	 * Both offsets are captured once at construction, so a daylight saving change later is not
	 * reflected in computed times.
	 */
	private final int TIME_ZONE_OFFSET       = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
	private final int DAYLIGHT_SAVING_OFFSET = Calendar.getInstance().get(Calendar.DST_OFFSET);
	
	private String sNotesIniPath = null;
	private String sAppDir = null;
	private String sDataDir = null;
	
	/**
	 * [Constructor] Create LotusBackupManager$Domino instance
	 *
	 * @throws LotusExpt - Lotus Notes expection
	 */
	public LotusBackupManager$Domino(String sNotesIniPath) throws LotusExpt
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
	 * @return String	The absolute path of the Domino program directory
	 */
	public final String getAppDir(String sIdPath)
	{
		if(sAppDir != null)
		{
			return sAppDir;
		}
		// Cached after the first call; a null result is not cached and triggers another native
		// call.
		sAppDir = getDominoAppDir(sIdPath);
		return sAppDir;
	}
	
	/**
	 * Get the data directory
	 * 
	 * @return String	The absolute path of the Domino data directory
	 */
	public final String getDataDir()
	{
		if(sDataDir != null)
		{
			return sDataDir;
		}
		
		// Cached after the first call, including an empty string.
		sDataDir = getDominoDataDir();
		return sDataDir;
	}
	
	/**
	 * Get the version of Domino
	 * 
	 * @return String	Domino version
	 */
	public final String getVersion()
	{
		return getDominoVersion();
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
			// The lock is the interned literal, shared by every list call in both subclasses, so
			// native listings never run concurrently.
			String[] sFiles = listDominoFiles(sLotusServer, sConfigPath);
			if (sFiles == null)
			{
				// A null native result yields an empty array, never null.
				return new LotusFile[0];
			}

			// Each file is described by 6 consecutive entries
			LotusFile[] flFiles = new LotusFile[sFiles.length / 6];
			for (int index = 0; index < flFiles.length; index++)
			{
				String sName = sFiles[(index * 6) + 0];
				String sFileType = sFiles[(index * 6) + 1];
				String sFileID = sFiles[(index * 6) + 2];
				// Unlike listDBFiles, the full path is built from the data directory plus the name
				// instead of entry 3.
				String sFileFullPath = getDataDir();
				if (!sFileFullPath.endsWith(File.separator))
				{
					sFileFullPath = sFileFullPath + File.separator;
				}
				sFileFullPath = sFileFullPath + sName;
				if (sFileFullPath.endsWith(File.separator))
				{
					// The returned value is discarded, so a trailing separator stays on the path.
					StringUtil.trimSuffix(sFileFullPath, File.separator);
				}

				long lModifiedTime = 0;
				if ("$NOTEFILE".equals(sFileType))
				{
					// Entry 4 is converted to a date and entry 5 added in milliseconds, then
					// shifted by the local zone and DST offsets; non-numeric entries throw
					// NumberFormatException.
					lModifiedTime = DateUtil.toDate(Long.parseLong(sFiles[(index * 6) + 4])).getTime() +
						Long.parseLong(sFiles[(index * 6) + 5]) +
						TIME_ZONE_OFFSET +
						DAYLIGHT_SAVING_OFFSET;
					flFiles[index] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
				else
				{
					File flTemp = new File(sFileFullPath);
					// For other types the time comes from the file system; 0 when the file does
					// not exist.
					lModifiedTime = flTemp.lastModified();
					flFiles[index] = new LotusFile(sName, sFileType, sFileID, lModifiedTime, sFileFullPath);
				}
			}

			return flFiles;
		}
	}
	
	/**
	 * Get an array of all the notes databases in the given path
	 *
	 * @param 	sLotusServer 	Whether it is local or a lotus server
	 * @param 	sConfigPath 	Path to be parsed
	 * @return 	Array of all the files/subdirectories in the given path
	 */
	public final LotusFile[] listDBFiles(String sLotusServer, String sConfigPath)
	{
		synchronized ("\"\"")
		{
			// Same layout as listFiles except the full path is taken from entry 3.
			String[] sFiles = listDominoDBFiles(sLotusServer, sConfigPath);
			if (sFiles == null)
			{
				return new LotusFile[0];
			}

			LotusFile[] flFiles = new LotusFile[sFiles.length / 6];
			for (int iIndex = 0; iIndex < flFiles.length; iIndex++)
			{
				String sName = sFiles[(iIndex * 6) + 0];
				String sFileType = sFiles[(iIndex * 6) + 1];
				String sFileID = sFiles[(iIndex * 6) + 2];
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
	 * Backup Domino database.
	 * The backup file needs to be recovered for it to become a normal notes database.
	 *
	 * @param 	sLotusServer 	the env server
	 * @param 	sConfigPath		the path of the database file to backup
	 * @return 	String			the result of the backup
	 */
	public final String backupDB(String sLotusServer, String sConfigPath)
	{
		return backupDominoDB(sLotusServer, sConfigPath);
	}

	/**
	 * Archive version of spool for translogs
	 *
	 * @param sLogTag
	 * @param sLotusServer
	 */
	public final String spoolArchiveLogs(String sLogTag, String sLotusServer)
	{
		return spoolDominoArchiveLogs(sLogTag, sLotusServer);
	}

	/**
	 * backup/copy file(s) from source to destination
	 *
	 * @param sLotusServer 	Whether it is local or a lotus server
	 * @param sSrcFile 		Path to be parsed
	 * @param sDstFile 		Path to be parsed
	 * @param lModifiedTime	Last modified time set on the destination file for the local server
	 */
	public final String copyFile(String sLotusServer, String sSrcFile, String sDstFile, long lModifiedTime)
	{
		String sRet = copyDominoFile(sLotusServer, sSrcFile, sDstFile);

		// The destination time is only set for the local server; the native result is returned
		// whether or not setting the time succeeded.
		if ("\"\"".equals(sLotusServer))
		{
			File f = new File(sDstFile);
			f.setLastModified(lModifiedTime);
		}

		return sRet;
	}

	/**
	 * Get the value of a particular Domino environment variable.
	 *
	 * @param 	sName 	the name of the env variable to get value.
	 * @return 	String	the value.
	 */
	public final String getEnvironmentString(String sName)
	{
		return getDominoEnvironmentString(sName);
	}

	/**
	 * Check whether a backupFile is a valid backup file.
	 *
	 * @param 	sBackupFile String	specifying the backup file to check.
	 * @return 	the result of the check
	 */
	public final String checkBackupFile(String sBackupFile)
	{
		return checkDominoBackupFile(sBackupFile);
	}

	/**
	 * Recover a backup nsf file to a normal nsf file.
	 *
	 * @param 	sBackupFile 	String 		specifying the backup file to recover.
	 * @param 	sDirectory 		String 		specifying the directory path to which to recover the file.
	 * @param  	bIgnoreDbExist 	boolean
	 * @return 	the result of the recovery
	 */
	public final String recoverBackupFile(String sBackupFile, String sDirectory, boolean bIgnoreDbExist)
	{
		return recoverDominoBackupFile(sBackupFile, sDirectory, bIgnoreDbExist);
	}

	/**
	 * Restore database files.
	 *
	 * @param 	sBackupFile 	backup file (inlcuding path)
	 * @param 	sDbPath 		destination path
	 * @param 	sTransLogPath 	transaction log path
	 * @return 	String			the result of the restore
	 */
	public final String restoreDB(String sBackupFile, String sDbPath, String sTransLogPath)
	{
		return restoreDominoDB(sBackupFile, sDbPath, sTransLogPath);
	}

	/**
	 * Get the transaction log style
	 *
	 * @return String	the transaction log style
	 */
	public final String getTransLogStyle()
	{
		// Uses the Notes native call, not getDominoTransLogStyle.
		return getNotesTransLogStyle();
	}
}
