package com.ixdaria.afc.lotus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import unnamed.AppConfig;
import unnamed.StringUtil;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * Lotus Notes/Domino backup manager super class
 */
public abstract class LotusBackupManager
{
	// Local Notes/Domino server name and the file type of Notes databases
	private static final String LOCAL_DOMINO_SERVER = "\"\"";
	/**
	 * Compared against the type entry of each listed file; the subclasses repeat the same literal,
	 * so a change here alone does not alter their checks.
	 */
	private static final String NOTES_FILE_TYPE     = "$NOTEFILE";

	// Environment variable name of the directory of the transaction logs
	private static final String TRANSACT_LOG_DIR_ENV = "TRANSLOG_Path";

	public static final String SUCCESS                      = "AFC_LOTUS_SUCCESS";
	public static final String ERR_DB_NOT_LOGGED            = "AFC_LOTUS_ERR_DB_NOT_LOGGED";
	public static final String TRANSLOG_STYLE_UNKNOWN       = "AFC_LOTUS_TRANSLOG_STYLE_UNKNOWN";
	public static final String TRANSLOG_STYLE_CIRCULAR      = "AFC_LOTUS_TRANSLOG_STYLE_CIRCULAR";
	public static final String TRANSLOG_STYLE_ARCHIVE       = "AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE";
	public static final String TRANSLOG_STYLE_LINEAR        = "AFC_LOTUS_TRANSLOG_STYLE_LINEAR";
	public static final String TRANSLOG_STYLE_NOT_LOGGED    = "AFC_LOTUS_TRANSLOG_STYLE_NOT_LOGGED";
	public static final String NO_TRANSLOGS_TO_ARCHIVE      = "AFC_LOTUS_NO_TRANSLOGS_TO_ARCHIVE";
	public static final String NOTES_TAG                    = "[Notes]";

	/**
	 * Static, so the native library is loaded at most once per JVM; later constructions return
	 * early and skip the VM check as well.
	 */
	private static boolean bLoaded = false;
	
	
	//Notes/Domino functions
	protected native String getNotesAppDir();
	protected native String getNotesDataDir();
	protected native String getDominoAppDir(String sLotusServer);
	protected native String getDominoDataDir();
	protected native String getNotesVersion();
	protected native String getDominoVersion();

	// Common Notes/Domino functions
	protected native String[] listNotesFiles(String sLotusServer, String sConfigPath);
	protected native String[] listNotesDBFiles(String sLotusServer, String sConfigPath);
	protected native String[] listDominoFiles(String sLotusServer, String sConfigPath);
	protected native String[] listDominoDBFiles(String sLotusServer, String sConfigPath);
	protected native String backupNotesDB(String sLotusServer, String sConfigPath);
	protected native String backupDominoDB(String sLotusServer, String sConfigPath);
	protected native String copyNotesFile(String sLotusServer, String sSrcFile, String sDstFile);
	protected native String copyDominoFile(String sLotusServer, String sSrcFile, String sDstFile);
	protected native String spoolNotesArchiveLogs(String sLogTag, String sLotusServer);
	protected native String spoolDominoArchiveLogs(String sLogTag, String sLotusServer);
	protected native String getNotesEnvironmentString(String sName);
	protected native String getDominoEnvironmentString(String sName);
	protected native String checkNotesBackupFile(String sBackupFile);
	protected native String checkDominoBackupFile(String sBackupFile);
	protected native String recoverNotesBackupFile(String sBackupFile, String sDirectory, boolean bIgnoreDbExist);
	protected native String recoverDominoBackupFile(String sBackupFile, String sDirectory, boolean bIgnoreDbExist);
	protected native String restoreNotesDB(String sBackupFile, String sDbPath, String sTransLogPath);
	protected native String restoreDominoDB(String sBackupFile, String sDbPath, String sTransLogPath);
	protected native String getNotesTransLogStyle();
	protected native String getDominoTransLogStyle();
	protected native String shareCopyFile(String sSourcePath, String sDestPath);
	
	//Abstract methods
	public abstract String getNotesIniPath();
	public abstract String getAppDir(String sLotusServer);
	public abstract String getDataDir();
	public abstract String getVersion();
	public abstract LotusFile[] listFiles(String sLotusServer, String sConfigPath);
	public abstract LotusFile[] listDBFiles(String sLotusServer, String sConfigPath);
	public abstract String backupDB(String sLotusServer, String sConfigPath);
	public abstract String copyFile(String sLotusServer, String sSrcFile, String sDstFile, long lFileDate);
	public final String spoolArchiveLogs(String sLogTag) { return spoolArchiveLogs(sLogTag, ""); }
	public abstract String spoolArchiveLogs(String sLogTag, String sLotusServer);
	public abstract String getEnvironmentString(String sName);
	public abstract String checkBackupFile(String sBackupFile);
	public abstract String recoverBackupFile(String sBackupFile, String sDirectory, boolean bIgnoreDbExist);
	public abstract String restoreDB(String sBackupFile, String sDbPath, String sTransLogPath);
	public abstract String getTransLogStyle();

	/**
	 * [Constructor] Create LotusBackupManager instance
	 *
	 * @throws LotusExpt - Lotus Notes expection
	 */
	public LotusBackupManager() throws LotusExpt
	{
		// Once the library is loaded every later manager returns here without running the checks
		// below.
		if(bLoaded)
		{
			return;
		}

		// Refuses to load the native library on a VM the application config marks invalid; no
		// manager can be built then.
		if(AppConfig.IS_INVALID_VM)
		{
			throw new LotusExpt$InvalidVM();
		}
		
		//Load the library which contains code to access Notes/Domino
		try
		{
			// Every native method in this class fails with UnsatisfiedLinkError until this call
			// succeeds.
			System.loadLibrary("LotusJNI");
			// Set only after a successful load, so a failed load is retried by the next
			// constructor.
			bLoaded = true;
		}
		catch(SecurityException e)
		{
			String sErr = "[SecurityException] Unable to load LotusJNI.dll or libLotusJNI.so. Error=" + e.getMessage();
			throw new LotusExpt(sErr);
		}
		catch(UnsatisfiedLinkError e)
		{
			String sErr = "[UnsatisfiedLinkError] Unable to load LotusJNI.dll or libLotusJNI.so. Error=" + e.getMessage();
			throw new LotusExpt(sErr);
		}
	}

	/**
	 * Builds a Notes manager only for a notes.ini whose first line is the tag; the ini path is
	 * kept, not read again.
	 */
	public static final LotusBackupManager getNotesManager(String sNotesIniPath, String sIdPath) throws LotusExpt
	{
		if(!isNotesIniValid(sNotesIniPath))
		{
			throw new LotusExpt$InvalidNotesIni(sNotesIniPath);
		}

		LotusBackupManager mgrNotes = new LotusBackupManager$Notes(sNotesIniPath);

		// When configured, resolves the program directory now so it is cached before first use;
		// the Notes subclass ignores sIdPath.
		if (AppConfig.PRELOAD_APP_DIR)
		{
			mgrNotes.getAppDir(sIdPath);
		}
		
		return mgrNotes;
	}

	/**
	 * Same as getNotesManager but yields a Domino manager, which does pass sIdPath to the native
	 * lookup.
	 */
	public static final LotusBackupManager getDominoManager(String sNotesIniPath, String sIdPath) throws LotusExpt
	{
		if(!isNotesIniValid(sNotesIniPath))
		{
			throw new LotusExpt$InvalidNotesIni(sNotesIniPath);
		}

		LotusBackupManager mgrDomino = new LotusBackupManager$Domino(sNotesIniPath);
		
		if (AppConfig.PRELOAD_APP_DIR)
		{
			mgrDomino.getAppDir(sIdPath);
		}
		
		return mgrDomino;
	}

	/**
	 * [METHOD DESCRIPTION]
	 * Checking if Notes.ini provided is valid, i.e. its first line is the [Notes] tag.
	 *
	 * @param 	sNotesIniPath 	path of notes.ini
	 * @return	boolean
	 */
	private static final boolean isNotesIniValid(String sNotesIniPath)
	{
		try
		{
			BufferedReader br = new
			BufferedReader(new FileReader(sNotesIniPath));

			try
			{
				// Only the first line counts; a leading blank line, a byte order mark or trailing
				// spaces make the file invalid.
				String sLine = br.readLine();
				if (sLine == null)
				{
					return false;
				}
				else if (NOTES_TAG.equals(sLine))
				{
					return true;
				}
			}
			finally
			{
				// Close BufferedReader when finishing read.
				br.close();
			}
		}
		catch (IOException e)
		{
			// A missing or unreadable file is reported as invalid rather than thrown.
			return false;
		}

		return false;
	}

	/**
	 * Get the Default Notes.ini file location
	 *
	 * @return	The location of the default Notes.ini file
	 */
	public static final String getNotesDefaultNotesIniPath() throws LotusExpt
	{
		if (AppConfig.IS_WINDOWS)
		{
			// An empty ini path is enough here since only the data directory is asked for.
			LotusBackupManager mgrNotes = new LotusBackupManager$Notes("");
			String sNotesDataDir = mgrNotes.getDataDir();

			File f = new File(sNotesDataDir);
			// Null when the data directory does not exist or cannot be read; the loop guard then
			// yields "".
			File[] flListFiles = f.listFiles();

			for (int i = 0; flListFiles != null && i < flListFiles.length; i++)
			{
				File fCur = flListFiles[i];

				// Matched case-insensitively, so "NOTES.INI" is found too.
				if ("notes.ini".equalsIgnoreCase(fCur.getName()))
				{
					return fCur.getAbsolutePath();
				}
			}
		}
		else
		{
			// Outside Windows only this fixed location is checked.
			File fNotesIni = new File("/local/notesdata/notes.ini");
			if (fNotesIni.exists())
			{
				return fNotesIni.getAbsolutePath();
			}
			else
			{
				return "";
			}
		}

		return "";
	}

	/**
	 * Get the Default Notes.ini file location
	 *
	 * @return	The location of the default Notes.ini file
	 */
	public static final String getDominoDefaultNotesIniPath() throws LotusExpt
	{
		if (AppConfig.IS_WINDOWS)
		{
			// Uses the Domino native lookup for the data directory; otherwise identical to the
			// Notes variant.
			LotusBackupManager mgrNotes = new LotusBackupManager$Domino("");
			String sNotesDataDir = mgrNotes.getDataDir();

			File f = new File(sNotesDataDir);
			File[] flListFiles = f.listFiles();

			for (int i = 0; flListFiles != null && i < flListFiles.length; i++)
			{
				File fCur = flListFiles[i];

				if ("notes.ini".equalsIgnoreCase(fCur.getName()))
				{
					return fCur.getAbsolutePath();
				}
			}
		}
		else
		{
			File fNotesIni = new File("/local/notesdata/notes.ini");
			if (fNotesIni.exists())
			{
				return fNotesIni.getAbsolutePath();
			}
			else
			{
				return "";
			}
		}

		return "";
	}

	/**
	 * List files in given config path
	 *
	 * @param 	sConfigPath		Path to be parsed
	 * @return 	List of files in sConfigPath
	 */
	public final LotusFile[] listFiles(String sConfigPath)
	{
		// The quoted empty name selects the local server; copyFile compares against the same
		// literal to decide whether to set the file time.
		return listFiles(LOCAL_DOMINO_SERVER, sConfigPath);
	}

	/**
	 * List database files in given config path
	 *
	 * @param 	sConfigPath		Path to be parsed
	 * @return 	List of database files in sConfigPath
	 */
	public final LotusFile[] listDBFiles(String sConfigPath)
	{
		return listDBFiles(LOCAL_DOMINO_SERVER, sConfigPath);
	}

	/**
	 * Copy/backup file(s) from source to destination
	 *
	 * @param 	sSrcFile 		- Source file(s) path to be backed up
	 * @param 	sDstFile 		- Destination path to be backed up to
	 * @param 	lModifiedTime 	- Last modified time to set on the destination file
	 * @return 	The result of the copy
	 */
	public final String copyFile(String sSrcFile, String sDstFile, long lModifiedTime)
	{
		return copyFile(LOCAL_DOMINO_SERVER, sSrcFile, sDstFile, lModifiedTime);
	}

	/**
	 * Get the transaction log directory
	 *
	 * @return	The directory of the transaction logs, or null/"" if not set
	 */
	public final String getTransactionLogDir()
	{
		// Null or "" is returned unchanged so callers can tell an unset variable.
		String sTransLogPath = getEnvironmentString(TRANSACT_LOG_DIR_ENV);
		if ((sTransLogPath == null) || sTransLogPath.equals(""))
		{
			return sTransLogPath;
		}
		else
		{
			// Relative paths are resolved against the data directory
			if (AppConfig.IS_WINDOWS &&
				sTransLogPath.indexOf(":") == -1 &&
				!sTransLogPath.startsWith("\\\\"))
			{
				// On Windows a path with no drive colon and no UNC prefix is relative, e.g.
				// "logdir" under data dir "C:\\data\\" becomes "C:\\data\\logdir".
				sTransLogPath = StringUtil.trimSuffix(getDataDir(), File.separator) + File.separator + sTransLogPath;
			}
			else if (!AppConfig.IS_WINDOWS)
			{
				if (!sTransLogPath.startsWith("/"))
	    		{
					// Outside Windows any path not starting with "/" is relative, e.g. "logdir"
					// becomes "/local/notesdata/logdir".
					sTransLogPath = StringUtil.trimSuffix(getDataDir(), File.separator) + File.separator + sTransLogPath;
	    		}
			}

			return sTransLogPath;
		}
	}
}
