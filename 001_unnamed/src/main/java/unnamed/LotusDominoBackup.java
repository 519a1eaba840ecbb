/*
 * Backs up a Lotus Domino server into local storage through a LotusBackupManager. setVerified is
 * the entry point: it registers a listener for the run and, in update mode, copies the ini file,
 * walks the data directory and prunes tracked entries whose source is gone; it then always spools
 * archived transaction logs. The walk in backupDir sends Domino databases to backupDb (API backup)
 * and other files to copyDbFile, while selection checks use paths under dataPath. A
 * BackupFileTracker, queried with backupTime, gives each target path and the entries already
 * stored. A static aborted flag, set through setAborted, is shared by every instance and makes the
 * walks return between items.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LotusDominoBackup extends LocalStorage
{
	/**
	 * Prefix under which Domino paths appear in the backup set's selection tree, e.g. Lotus
	 * Domino/Data/mail/a.nsf for a database in the mail folder.
	 */
	public final static String dataPath = "Lotus Domino" + File.separator + "Data";
	public final static String[] dbExtensions = new String[] { "box", "nsf", "ntf" };
	/**
	 * Fixed-size List view over dbExtensions, used by isDbFile for exact string matching.
	 */
	public final static List dbExtensionList = Arrays.asList(dbExtensions);

	/**
	 * Registered on eventSource only while setVerified runs.
	 */
	private BackupSetListener2 listener = new ProjectListenerAdapter(this);
	private static final ObcRes res = AppContext.getObcRes();

	/**
	 * Static, so one abort reaches every instance; setVerified resets it to false at the start of
	 * each run.
	 */
	private static boolean aborted = false;

	// Domino ini file path
	protected String iniFilePath = "";

	// Domino data dir
	protected String dataDir = "";

	// Domino data dir as mapped by getPathFor
	protected String dataDirCanonical = "";

	// Domino transaction log dir
	protected String logDir = "";

	// Domino transaction log dir as mapped by getPathFor
	protected String logDirCanonical = "";

	/**
	 * Time key passed to every fileTracker call; backupLogs also uses backupTime - 1 when removing
	 * log entries.
	 */
	protected long backupTime;
	private BackupSetEvent eventSource;
	private BackupSet backupSet;
	/**
	 * Supplies the target path for each copy and the entries already stored under a folder, both
	 * looked up with backupTime.
	 */
	private BackupFileTracker fileTracker = new BackupFileTracker();
	private LotusBackupManager backupManager;

	public LotusDominoBackup(String basePath, long backupTime, String iniFilePath, BackupSet backupSet, BackupSetEvent backupSetEvent, String pswd) throws LotusExpt
	{
		super(basePath);

		this.eventSource = backupSetEvent;
		this.backupTime = backupTime;
		this.iniFilePath = iniFilePath;
		this.backupSet = backupSet;

		// The data and transaction log directories below are both read from this manager, so it
		// must be set first.
		backupManager = LotusBackupManager.getDominoManager(backupSet.getDomainName(), pswd);

		this.dataDir = backupManager.getDataDir();
		this.dataDirCanonical = getPathFor(dataDir);

		this.logDir = getRelativeName();
		this.logDirCanonical = getPathFor(logDir);
	}

	public final void setTimestamp(long timestamp)
	{
		String basePath = getFullPath2();
		if (basePath == null || "".equals(basePath))
		{
			return;
		}
		FileUtil.setLastModified(new File(basePath), timestamp, false);
	}

	public final void setVerified(boolean isUpdate) throws BackupException
	{
		// Cleared first so an abort left in the shared static field does not skip this run.
		aborted = false;

		// The finally block removes the listener, so it stays attached only for this call even
		// when a step throws.
		eventSource.addListener(listener);

		try
		{
			if (isUpdate)
			{
				// The ini copy is made here; backupDir skips the ini file when it meets it during
				// the walk.
				backupIni();

				eventSource.fireLogInfoEvent(res.getMessageWithArg("BS_LOTUS_DOMINO_BACKUP_UPDATED_START", getBasePath()));

				// An empty relative name starts the walk at the data directory root.
				backupDir("", isUpdate);

				eventSource.fireLogInfoEvent(res.getMessage("BS_LOTUS_DOMINO_BACKUP_UPDATED_END"));
				eventSource.fireLogInfoEvent(res.getMessageWithArg("BS_LOTUS_DOMINO_DELETE_REMOVED_START", getBasePath()));

				// Walks the stored backup tree from the base path and drops tracker entries whose
				// Domino source is no longer listed or selected.
				removeStaleFiles(new File(getBasePath()));

				eventSource.fireLogInfoEvent(res.getMessage("BS_LOTUS_DOMINO_DELETE_REMOVED_END"));
			}
			// Logs are spooled in both modes; only the pruning of old log entries inside
			// backupLogs depends on isUpdate.
			backupLogs(isUpdate);

		}
		catch (final IOException e)
		{
			// IOException can only come from backupIni or removeStaleFiles; per-file failures in
			// backupDir are logged instead.
			throw new BackupException(e.getMessage(), e);

		}
		finally
		{
			eventSource.removeListener(listener);
		}
	}

	/**
	 * Recursively walks one data folder, named relative to the Domino data dir, and hands each
	 * entry to the matching copy step. A folder is entered only when its selection path is
	 * selected or partial or its real path matches a backup filter, and the transaction log folder
	 * is skipped. Example: dataDir D:\Domino\Data\ and relativeDirName mail give directory Lotus
	 * Domino\Data\mail for selection and fullPath D:\Domino\Data\mail for the filters.
	 */
	public final void backupDir(String relativeDirName, boolean isUpdate)
	{
		if (aborted)
			return;

		if (isBackupRoot(relativeDirName))
			return;

		String directory = dataPath;
		if (!"".equals(relativeDirName))
		{
			directory += File.separator + relativeDirName;
		}
		String trimmedDataDir = StringUtil.trimSuffix(dataDir, File.separator);
		String fullPath = trimmedDataDir + File.separator + relativeDirName;
		boolean matchedFilter = BackupFilter.matchesAnyPath(backupSet.getFilters(), fullPath);
		boolean selectedOrPartial = backupSet.isSelectedPath(directory) || backupSet.isPartialPath(directory) || matchedFilter;
		if (!selectedOrPartial)
		{
			return;
		}

		// A null listing ends this folder without an error.
		LotusFile[] files = backupManager.listFiles(relativeDirName);
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++)
		{
			if (aborted)
				return;

			try
			{
				// A failure on one entry is caught below and logged, so the rest of the folder is
				// still processed.
				if (files[i].isDir())
				{
					backupDir(files[i].getRelativeFilePath(), isUpdate);
				}
				else if (isDbFile(files[i]))
				{
					// Databases are backed up only in update mode; otherwise they are left alone.
					if (isUpdate)
						backupDb(files[i]);

				}
				else
				{
					// The ini file is skipped here because backupIni copies it separately.
					if (!files[i].getFullPath().equals(iniFilePath))
						copyDbFile(files[i]);

				}
			}
			catch (Exception e)
			{
				eventSource.fireLogErrorEvent("[DominoBackupManager.backupDir] Error=" + e.getMessage());
			}

		}

	}

	/**
	 * Backs up one database through the Lotus API into the tracker's target path. Unlike
	 * backupDir, it needs the file's own selection path to be selected; partial selection is not
	 * enough. Success and the not-logged status both go to the info and server logs; any other
	 * status is logged as an error carrying the status text.
	 */
	protected final void backupDb(LotusFile dbFile)
	{
		if (aborted)
			return;

		if (dbFile == null || dbFile.isDir())
		{
			return;
		}

		String dbDataDir = dataPath + File.separator + dbFile.getRelativeFilePath();
		if (!backupSet.isSelectedPath(dbDataDir))
		{
			return;
		}

		String targetFileStr = resolvePath(dbFile.getFullPath());
		File parentDir = new File(targetFileStr).getParentFile();
		// Creates the stored parent folder tree before the API writes the target.
		if (!parentDir.exists())
			parentDir.mkdirs();

		BackupFileEntry entry = fileTracker.getEntry(targetFileStr, backupTime);
		long modifiedTimestamp = 0L;
		if (entry != null)
		{
			modifiedTimestamp = entry.getFile().lastModified();
		}

		// The tracker turns the resolved path into the file actually written for this backupTime.
		String targetFilePath = fileTracker.getTargetPath(targetFileStr, backupTime);
		File targetFile = new File(targetFilePath);

		// Backup the Lotus DB file using Lotus API.
		eventSource.fireLogInfoEvent(res.getMessageWithArg("BS_LOTUS_DOMINO_START_BACKUP_DB", dbFile.getFullPath()));
		String status = backupManager.backupDB(dbFile.getRelativeFilePath(), targetFilePath);
		if ("AFC_LOTUS_SUCCESS".equals(status))
		{
			String msg = res.getMessageWithArgs("BS_LOTUS_DOMINO_BACKUP_DB_SUCCESS", dbFile.getFullPath(), getBasePath());
			eventSource.fireLogInfoEvent(msg);
			eventSource.fireLogServerInfoEvent(msg);

		}
		else if ("AFC_LOTUS_ERR_DB_NOT_LOGGED".equals(status))
		{
			String msg = res.getMessageWithArgs("BS_LOTUS_DOMINO_BACKUP_DB_NOT_LOGGED", dbFile.getFullPath(), getBasePath());
			eventSource.fireLogInfoEvent(msg);
			eventSource.fireLogServerInfoEvent(msg);

		}
		else
		{
			String msg = res.getMessageWithArgs("BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR", dbFile.getFullPath(), status);
			eventSource.fireLogErrorEvent(msg);

		}
	}

	/**
	 * Copies one non-database file through the Lotus API, again only for an exactly selected path.
	 * A stored copy whose last-modified time equals the source's is kept and nothing is copied;
	 * with no entry or a different time the file is copied, with the source timestamp passed to
	 * copyFile.
	 */
	protected final void copyDbFile(LotusFile dbFile)
	{
		if (aborted)
			return;

		if (dbFile == null || dbFile.isDir())
		{
			return;
		}

		String dbDataDir = dataPath + File.separator + dbFile.getRelativeFilePath();
		if (!backupSet.isSelectedPath(dbDataDir))
		{
			return;
		}

		String targetFileStr = resolvePath(dbFile.getFullPath());
		long timestamp = dbFile.getLastModified();

		BackupFileEntry entry = fileTracker.getEntry(targetFileStr, backupTime);
		if (entry != null)
		{
			// The file has not changed. Just exit
			if (timestamp == entry.getFile().lastModified())
				return;

		}

		File parentDir = new File(targetFileStr).getParentFile();
		if (!parentDir.exists())
			parentDir.mkdirs();

		String targetFile = fileTracker.getTargetPath(targetFileStr, backupTime);

		// Copy Lotus file using Lotus API.
		eventSource.fireLogInfoEvent(res.getMessageWithArg("BS_LOTUS_DOMINO_START_BACKUP_DB", dbFile.getFullPath()));
		String status = backupManager.copyFile(dbFile.getRelativeFilePath(), targetFile, timestamp);
		if ("AFC_LOTUS_SUCCESS".equals(status))
		{
			String msg = res.getMessageWithArgs("BS_LOTUS_DOMINO_COPY_FILE_SUCCESS", dbFile.getFullPath(), getBasePath());
			eventSource.fireLogInfoEvent(msg);
			eventSource.fireLogServerInfoEvent(msg);

		}
		else
		{
			String msg = res.getMessageWithArg("BS_LOTUS_DOMINO_COPY_FILE_UNKNOWN_ERROR", status);
			eventSource.fireLogErrorEvent(msg);

		}

	}

	/**
	 * Spools archived transaction logs into logDirCanonical under an archive name the tracker
	 * derives from backupTime. In update mode every tracked entry under the stored log tree is
	 * first removed with backupTime - 1; a failure on one entry is logged and the loop continues.
	 * This removal runs before the abort check, so it happens even after an abort.
	 */
	protected final void backupLogs(boolean isUpdate)
	{
		// Remove file entries under the transaction log directory tree.
		if (isUpdate)
		{
			String targetDirPath = resolvePath(getRelativeName());
			File targetDir = new File(targetDirPath);

			Collection entries = fileTracker.listEntries(targetDir, backupTime);
			for (Iterator it = entries.iterator(); it.hasNext();)
			{
				try
				{
					BackupFileEntry entry = (BackupFileEntry) it.next();
					fileTracker.removeEntry(entry.getFilePath(), backupTime - 1);
				}
				catch (IOException e)
				{
					String msg = e.getMessage();
					eventSource.fireLogErrorEvent(msg);

				}
			}
		}

		if (aborted)
			return;

		// ensure backup directory exists
		File dir = new File(logDirCanonical);
		// Creates the folder before spooling so the manager writes into an existing target.
		if (!FileUtil.exists(dir))
		{
			dir.mkdirs();

		}

		// archive name for this backup time
		String stamp = fileTracker.getArchiveName(backupTime);
		String msg = res.getMessage("BS_LOTUS_DOMINO_BACKUP_LOG_START");
		eventSource.fireLogInfoEvent(msg);
		eventSource.fireLogServerInfoEvent(msg);

		// operation
		String status = backupManager.spoolArchiveLogs(logDirCanonical, stamp);

		// result
		if ("AFC_LOTUS_SUCCESS".equals(status))
		{
			msg = res.getMessageWithArg("BS_LOTUS_DOMINO_BACKUP_LOG_SUCCESS", logDirCanonical);
			eventSource.fireLogInfoEvent(msg);
			eventSource.fireLogServerInfoEvent(msg);

		}
		else if ("AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE".equals(status))
		{
			msg = res.getMessage("BS_LOTUS_DOMINO_NOT_IN_ARCHIVED_LOG_MODE");
			eventSource.fireLogErrorEvent(msg);

		}
		else
		{
			msg = res.getMessageWithArg("BS_LOTUS_DOMINO_BACKUP_LOG_FAILURE", status);
			eventSource.fireLogErrorEvent(msg);

		}
	}

	/**
	 * Copies the ini file with a plain file copy, not the Lotus API, to the tracker's target path;
	 * an empty iniFilePath means there is nothing to copy. Copy errors leave as IOException, which
	 * setVerified wraps.
	 */
	protected final void backupIni() throws IOException
	{
		if (aborted)
			return;

		if ("".equals(iniFilePath))
		{
			return;
		}

		String targetFileStr = resolvePath(iniFilePath);

		String msg = res.getMessageWithArg("BS_LOTUS_DOMINO_BACKUP_INI_START", targetFileStr);
		eventSource.fireLogInfoEvent(msg);

		File parentDir = new File(targetFileStr).getParentFile();

		if (!FileUtil.exists(parentDir))
		{
			parentDir.mkdirs();

		}

		String targetFilePath = fileTracker.getTargetPath(targetFileStr, backupTime);
		FileUtil.copyFile(iniFilePath, targetFilePath);

		eventSource.fireLogInfoEvent(res.getMessage("BS_LOTUS_DOMINO_BACKUP_INI_END"));
	}

	/**
	 * Exact string match of the extension against box, nsf and ntf; an extension returned in
	 * another letter case does not match.
	 */
	public static final boolean isDbFile(LotusFile file)
	{
		return dbExtensionList.contains(file.getFileExtension());
	}

	/**
	 * True when dataDir joined with dirPath names the same path as logDir, which keeps the walk
	 * out of the transaction log folder; null gives false.
	 */
	protected final boolean isBackupRoot(String dirPath)
	{
		if (dirPath == null)
			return false;

		return new File(dataDir, dirPath).equals(new File(logDir));
	}

	/**
	 * Prunes tracker entries under one stored folder whose Domino source is gone or no longer
	 * selected. It recurses into folders that overlap the data dir or lead to the log dir, and
	 * leaves the stored log folder and the ini copy untouched. When path is not under
	 * dataDirCanonical the Domino listing is empty, so every entry that reaches the presence check
	 * is removed.
	 */
	protected final void removeStaleFiles(File path) throws IOException
	{
		if (aborted)
			return;

		if (!path.isDirectory())
		{
			return;
		}

		Collection collection = fileTracker.listEntries(path, backupTime);
		Iterator it = collection.iterator();

		Object item = null;

		String relPath = toRelativePath(path);
		LotusFile[] loFiles;
		if (relPath == null)
		{
			loFiles = new LotusFile[0];

		}
		else
		{
			loFiles = backupManager.listFiles(relPath);
		}

		while (it.hasNext())
		{
			if (aborted)
				return;

			item = it.next();

			BackupFileEntry entry = (BackupFileEntry) item;

			File hitFile = entry.getFile();
			File sampleFile = new File(entry.getFilePath());

			if (isLogDir(hitFile) || isIniFile(sampleFile))
			{
				continue;
			}

			if (isDataDirOverlap(hitFile) || isParentOfLogDir(hitFile))
			{
				removeStaleFiles(hitFile);
			}
			else
			{
				if (!isFilePresent(entry, loFiles))
				{
					fileTracker.removeEntry(entry.getFilePath(), backupTime);

					String filePath = entry.getFilePath();
					String msg = res.getMessageWithArg("BS_LOTUS_DOMINO_LOG_REMOVED_FILE", filePath);
					eventSource.fireLogInfoEvent(msg);
				}
			}
		}
	}

	/**
	 * Strips dataDirCanonical from the front of a stored folder's path and trims separators at
	 * both ends; returns null when the folder is not under it. Example: with /bk/Data, the folder
	 * /bk/Data/mail gives mail, and the data dir itself gives an empty string, the same root name
	 * backupDir starts from.
	 */
	public final String toRelativePath(File file)
	{
		if (!isUnderDataDir(file))
		{
			return null;
		}

		String relPath = StringUtil.replaceFirstN(file.getPath(), dataDirCanonical, "", 1);
		relPath = StringUtil.trimPrefix(relPath, File.separator);
		relPath = StringUtil.trimSuffix(relPath, File.separator);
		return relPath;
	}

	/**
	 * Matches by file name only against the Domino listing; the first name match decides, and the
	 * result is true only if that file's selection path is selected. Returns false when the stored
	 * copy no longer exists or the listing is null.
	 */
	public final boolean isFilePresent(BackupFileEntry entry, LotusFile[] loFiles)
	{
		File entryFile = entry.getFile();
		if (entry == null || loFiles == null || !FileUtil.exists(entryFile))
		{
			return false;
		}
		File sampleFile = new File(entry.getFilePath());
		String fileName = sampleFile.getName();
		for (int i = 0; i < loFiles.length; i++)
		{
			if (fileName.equals(loFiles[i].getFileName()))
			{
				String targetPath = dataPath + File.separator + loFiles[i].getRelativeFilePath();
				if (backupSet.isSelectedPath(targetPath))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * A plain string-prefix test on existing folders, so a sibling such as /bk/Data2 also counts
	 * as under /bk/Data.
	 */
	protected final boolean isUnderDataDir(File folder)
	{
		if (folder != null && folder.isDirectory())
		{
			if (folder.getPath().startsWith(dataDirCanonical))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True for a folder inside the data dir or for one of its ancestors, both tested by string
	 * prefix.
	 */
	protected final boolean isDataDirOverlap(File dataFolder)
	{
		if (dataFolder != null && dataFolder.isDirectory())
		{
			String path = dataFolder.getPath();
			if (path.startsWith(dataDirCanonical))
				return true;
			if (dataDirCanonical.startsWith(path))
				return true;
			return false;
		}
		return false;
	}

	protected final boolean isLogDir(File folder)
	{
		if (folder != null && folder.isDirectory())
		{
			if (new File(logDirCanonical).equals(folder))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A string-prefix test, so it is also true for the log folder itself and for any path its name
	 * starts with.
	 */
	protected final boolean isParentOfLogDir(File folder)
	{
		if (folder != null && folder.isDirectory())
		{
			String folderPath = folder.getPath();

			if (logDirCanonical.startsWith(folderPath))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Compares with the resolved ini path, the same path backupIni passes to the tracker.
	 */
	protected final boolean isIniFile(File file)
	{
		if (file == null || "".equals(iniFilePath))
		{
			return false;
		}
		if (new File(resolvePath(iniFilePath)).equals(file))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the manager's transaction log directory; the constructor stores it as logDir.
	 */
	public final String getRelativeName()
	{
		return backupManager.getTransactionLogDir();
	}

	/**
	 * Package-private switch for the shared static flag; the running walks check it between items
	 * and return early. Returns the value just set.
	 */
	static final boolean setAborted(boolean isAborted)
	{
		aborted = isAborted;
		return aborted;
	}
}
