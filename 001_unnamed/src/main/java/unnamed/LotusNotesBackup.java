package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LotusNotesBackup extends LocalStorage
{
    /**
     * Notes data path as named in backup set selections; files and folders are tested against it
     * joined with their relative path.
     */
    public final static String notesDataDir = "Lotus Notes" + File.separator + "Data";
    public final static String[] dbExtensions = { "box", "nsf", "ntf" };
    /**
     * Fixed-size list view over dbExtensions, used only for contains lookups on extensions.
     */
    public final static List dbExtensionList = Arrays.asList(dbExtensions);
    private BackupSetListener2 listener = new FlagResetListener(this);

    private static final ObcRes res = AppContext.getObcRes();
    
    /**
     * Static, so one setCancelled call stops every instance; setVerified clears it again at the
     * start of each run.
     */
    private static boolean cancelled = false;
    
    protected String iniFile = "";
    protected String dataDir = "";
    protected String normalizedDataDir = "";
    protected String transactionLogDir = "";
    protected String transactionLogDirCanonical = "";
    protected long setId;
    private BackupSetEvent event;
    private BackupSet backupSet;
    private BackupFileTracker backupFileManager = new BackupFileTracker();
    private LotusBackupManager backupManager;

    /**
     * Paths are read from the Notes manager once here; setting up the manager throws LotusExpt
     * before any field below is set.
     */
    public LotusNotesBackup(String basePath, long setId, String iniFile, BackupSet backupSet, BackupSetEvent event, String password) throws LotusExpt
    {
        super(basePath);
        this.event = event;
        this.setId = setId;
        this.iniFile = iniFile;
        this.backupSet = backupSet;
        backupManager = LotusBackupManager.getNotesManager(backupSet.getDomainName(), password);

        this.dataDir = backupManager.getDataDir();
        this.normalizedDataDir = this.getPathFor(this.dataDir);
        this.transactionLogDir = this.getRelativeName();
        this.transactionLogDirCanonical = this.getPathFor(this.transactionLogDir);
    }

    /**
     * @param timestamp
     */
    public final void setTimestamp(long timestamp)
    {
        String uri = this.getFullPath2();

        // Null or empty path means nothing to stamp.
        if (uri == null || "".equals(uri))
            return;

        FileUtil.setFileTimestamp(new File(uri), timestamp, false);
    }

    /**
     * Order matters: the ini file first, then the data tree, then removal of local entries no
     * longer present; the listener is removed in every case.
     */
    public final void setVerified(boolean verified) throws BackupException
    {
    	this.cancelled = false;
        this.event.addListener(listener);
        try
        {
            this.backupIniFile();
            this.event.fireLogInfoEvent(res.pD("BS_LOTUS_NOTES_BACKUP_UPDATED_START", this.getBasePath()));
            // An empty relative path starts the walk at the data directory root.
            this.backupDirectory("", verified);
            this.event.fireLogInfoEvent(res.YP("BS_LOTUS_NOTES_BACKUP_UPDATED_END"));

            this.event.fireLogInfoEvent(res.pD("BS_LOTUS_NOTES_DELETE_REMOVED_START", this.getBasePath()));
            // Runs even after a cancellation in the middle of the walk, but removeStaleFiles
            // returns at once while the flag is set.
            this.removeStaleFiles(new File(this.getBasePath()));
            this.event.fireLogInfoEvent(res.YP("BS_LOTUS_NOTES_DELETE_REMOVED_END"));
        }
        catch (IOException ioe)
        {
            throw new BackupException(ioe.getMessage(), ioe);
        }
        finally
        {
            this.event.removeListener(this.listener);
        }
    }

    /**
     * Function that traverse down to the current Notes data directory and backup all files
     * 
     * @param directory
     * @param verified
     */
    public final void backupDirectory(String directory, boolean verified)
    {
    	// Checked again for each entry and in each worker so a cancellation stops the recursion
    	// quickly.
    	if(this.cancelled) return;
    	
        // do nothing if this is the transaction log directory
        if (isDataDir(directory))
            return;

        String absoluteDirectory = this.notesDataDir;
        
        if (! "".equals(directory))
            absoluteDirectory = absoluteDirectory + File.separator + directory;

        // Trailing separator is trimmed so filter paths do not get a doubled separator; for the
        // root this gives dataDir followed by a single separator.
        String filterPath = StringUtil.trimSuffix(this.dataDir, File.separator);

        filterPath = filterPath + File.separator + directory;
        boolean isChildOfFilter = BackupFilter.matchesAnyPath(this.backupSet.getFilters(), filterPath);
        // The folder is entered if it is selected, lies on the route to a selection, or is covered
        // by a filter.
        boolean shouldbackup = this.backupSet.isSelectedPath(absoluteDirectory) || this.backupSet.isPartialPath(absoluteDirectory) || isChildOfFilter;

        if (!shouldbackup)
            return;

        LotusFile currentDir[] = this.backupManager.listFiles(directory);

        // A null listing skips the folder without reporting an error.
        if (currentDir == null)
            return;
        else
        {
            for (int i = 0; i < currentDir.length; i++)
            {
            	if(this.cancelled) break;
            	
                // if this is a directory, go into that directory and repeat this function
                if (currentDir[i].isDir())
                    backupDirectory(currentDir[i].getRelativeFilePath(), verified);

                // if it is a file and is not a notes file, then we can use the normal method to backup this file
                else if (!hasDbExtension(currentDir[i]))
                {
                    // only backup file if it is not iniFile
                    if (!currentDir[i].getFullPath().equals(this.iniFile))
                        this.copyDatabaseFile(currentDir[i]);
                }

                // if it is a notes file, then we need to check if we need to backup or not
                else
                {
                    // only backup db file if verified flag is set to true
                    if (verified)
                        this.backupDatabase(currentDir[i]);
                }
            }
        }
    }

    /**
     * Function that backups a notes file using LotusBackupManager
     *
     * @param lf
     */
    protected final void backupDatabase(LotusFile lf)
    {
    	if(this.cancelled) return;
    	
        // abort if it is null or is a directory
        if (lf == null || lf.isDir())
            return;

        // Selection is checked against the data path joined with the relative path, not against
        // the local copy path.
        String absolutePathApi = this.notesDataDir + File.separator + lf.getRelativeFilePath();

        // if this file is not selected, then do not backup this file
        if (!this.backupSet.isSelectedPath(absolutePathApi))
            return;

        String fileName = resolvePath(lf.getFullPath());

        File file = new java.io.File(fileName).getParentFile();

        if (!file.exists())
            file.mkdirs();

        BackupFileEntry entry = this.backupFileManager.getEntry(fileName, this.setId);

        // if this file already exist
        if (entry != null)
        {
            // if timestamp is not changed, then continue on to the next file
            long tsFile = entry.getFile().lastModified();
            long tsLotusFile = lf.getLastModified();

            // Only an exact timestamp match skips the database; a local copy that is newer or
            // older is backed up again.
            if (tsLotusFile == tsFile)
                return; // continue to the next file in the directory
        }

        String to = this.backupFileManager.getTempPath(fileName, this.setId);
        File toFile = new java.io.File(to);
        String result = null;

        // log database backup start
        this.event.fireLogInfoEvent(res.pD("BS_LOTUS_NOTES_START_BACKUP_DB", lf.getFullPath()));

        // call lotus api to backup this database
        result = this.backupManager.backupDB(lf.getRelativeFilePath(), to);

        if("AFC_LOTUS_SUCCESS".equals(result))
        {
            // log database backup success
            String logMessage = res.dD("BS_LOTUS_NOTES_BACKUP_DB_SUCCESS", lf.getFullPath(), this.getBasePath());
            this.event.fireLogInfoEvent(logMessage);
            this.event.fireLogServerInfoEvent(logMessage);

            // The temp copy gets the source time so the next run's timestamp comparison finds it
            // unchanged.
            toFile.setLastModified(lf.getLastModified());
        }
        else if ("AFC_LOTUS_ERR_DB_NOT_LOGGED".equals(result))
        {
            // log this database was not successful due to the database not being logged
            String logMessage =res.dD("BS_LOTUS_NOTES_BACKUP_DB_NOT_LOGGED", lf.getFullPath(), this.getBasePath());
            this.event.fireLogInfoEvent(logMessage);
            this.event.fireLogServerInfoEvent(logMessage);

            // A database that is not logged still gets its time stamped, so it is not retried
            // until it changes.
            toFile.setLastModified(lf.getLastModified());
        }
        else
        {
        	//will not backup the db file this time
            // log unknown error
            String logMessage = res.dD("BS_LOTUS_NOTES_BACKUP_DB_UNKNOWN_ERROR", lf.getFullPath(), result);
            // On any other result no timestamp is set, so the next run tries again.
            this.event.fireLogErrorEvent(logMessage);
        }
    }

    /**
     * Function that copies a non notes file using LotusBackupManager
     *
     * @param lf
     */
    protected final void copyDatabaseFile(LotusFile lf)
    {
    	if(this.cancelled) return;

        // abort if it is null or is a directory
        if (lf == null || lf.isDir())
            return;

        String absolutePathApi = this.notesDataDir + File.separator + lf.getRelativeFilePath();

        // if this file is not selected, then do not backup this file
        if (!this.backupSet.isSelectedPath(absolutePathApi))
            return;

        String fileName = resolvePath(lf.getFullPath());
        long lastModified = lf.getLastModified();
        String result = null;

        BackupFileEntry entry = this.backupFileManager.getEntry(fileName, this.setId);

        // if this file already exist
        if (entry != null)
        {
            // if timestamp is not changed, then continue on to the next file
            long localFileTime = entry.getFile().lastModified();

            if (lastModified == localFileTime)
                return; // continue to the next file in the directory
        }

        // create parent directory if it does not exist yet
        File file = new java.io.File(fileName).getParentFile();

        if (!file.exists())
            file.mkdirs();

        // call LotusBackupManager to copy the file with its last modified time
        String to = this.backupFileManager.getTempPath(fileName, this.setId);

        // log database backup start
        this.event.fireLogInfoEvent(res.pD("BS_LOTUS_NOTES_START_BACKUP_DB", lf.getFullPath()));

        // The manager receives the source time along with the copy, so no setLastModified follows
        // here as it does for databases.
        result = this.backupManager.copyFile(lf.getRelativeFilePath(), to, lastModified);

        if ("AFC_LOTUS_SUCCESS".equals(result))
        {
            // log file copy success
            String logMessage = res.dD("BS_LOTUS_NOTES_COPY_FILE_SUCCESS", lf.getFullPath(), this.getBasePath());
            this.event.fireLogInfoEvent(logMessage);
            this.event.fireLogServerInfoEvent(logMessage);
        }
        else
        {
            // log unknown error
            this.event.fireLogErrorEvent(res.pD("BS_LOTUS_NOTES_COPY_FILE_UNKNOWN_ERROR", result));
        }
    }

    /**
     * Function that backups the notes.ini file
     * 
     * @throws IOException
     */
    protected final void backupIniFile() throws IOException
    {
    	if(this.cancelled) return;

    	// if iniFile is set to "", do not backup iniFile
        if ("".equals(this.iniFile))
            return;

        String fileName = this.resolvePath(this.iniFile);

        // log the start of this stage
        this.event.fireLogInfoEvent(res.pD("BS_LOTUS_NOTES_BACKUP_INI_START", fileName));

        File file = new java.io.File(fileName).getParentFile();

        // create directory structure if it does not exist
        if (!file.exists())
            file.mkdirs();

        // copy to a temporary file
        String to = this.backupFileManager.getTempPath(fileName, this.setId);

        // The ini file is always copied, with no timestamp check, whenever it is configured.
        FileUtil.copyFile(this.iniFile, to);

        // log end of backup of .ini file
        this.event.fireLogInfoEvent(res.YP("BS_LOTUS_NOTES_BACKUP_INI_END"));
    }

    /**
     * <b>public static boolean hasDbExtension(LotusFile lf)</b>
     * <p>
     * To identify whether the given LotusFile is a Notes' database file or not
     * </p>
     * @param lf LotusFile
     * @return boolean
     */
    public static final boolean hasDbExtension(LotusFile lf)
    {
        // Matches the extension case-sensitively against box, nsf and ntf.
        return dbExtensionList.contains(lf.getFileExtension());
    }

    //=========================================================================
    //  [BEGIN] VALIDATION PROCESS
    //=========================================================================
    /**
     * <b>protected boolean isDataDir(String dir)</b>
     * <p>
     * This function is used to check whether the given directory under the data directory is the transaction log directory
     * </p>
     * @param dir String
     * @return boolean
     */
    protected final boolean isDataDir(String dir)
    {
        if (dir == null)
            return false;
        else if (new File(this.dataDir, dir).equals(new File(this.transactionLogDir)))
            return true;
        else
            return false;
    }

    /**
     * <b>protected void removeStaleFiles(File directory) throws IOException</b>
     * <p>
     * This function is used to remove local entries that are no longer backed up
     * </p>
     * @param directory File
     * @throws IOException
     */
    protected final void removeStaleFiles(File directory) throws IOException
    {
    	// Walks local entries, not the Notes listing; directories leading to the data folder are
    	// descended into, and other entries are checked against the Notes listing.
    	if(this.cancelled) return;
    	
        // only process directories
        if (!directory.isDirectory())
            return;

        Iterator list = this.backupFileManager.listEntries(directory, this.setId).iterator();

        LotusFile[] notesFiles = null;
        String relativeDir = this.relativePath(directory);

        // if the directory passed in is not under the Data directory
        if (relativeDir == null)
            notesFiles = new LotusFile[0];

        // if the directory passed in is a sub-folder of data directory
        else
            notesFiles = this.backupManager.listFiles(relativeDir);

        BackupFileEntry entry = null;

        while (list.hasNext())
        {
        	if(this.cancelled) break;
        	
            entry = (BackupFileEntry) list.next();

            File file = entry.getFile();
            File fnsfFile = new File(entry.getPath());

            // skip entry that represent the transaction log directory
            if (this.isTransactionLogDir(file))
                continue;

            // skip notes ini file
            if (this.isIniFile(fnsfFile))
                continue;

            // if this entry cannot be found in Notes Database, then remove local files
            if (! (this.isDataDirRelated(file) || this.isParentOfTransactionLogDir(file)))
            {
                boolean foundItem = this.existsInNotes(entry, notesFiles);

                // if this entry is not found in notes files list, it means that is has been unselected
                if (!foundItem)
                {
                    // Removal comes before logging; the log shows the entry path that was removed.
                    this.backupFileManager.removeEntry(entry.getPath(), this.setId);

                    // to log removed file to the backup set log
                    String backupFilePath = entry.getPath();
                    String logMessage = res.pD("BS_LOTUS_NOTES_LOG_REMOVED_FILE", backupFilePath);

                    this.event.fireLogInfoEvent(logMessage);
                }
            }
            else
            {
                this.removeStaleFiles(file);
            }
        }
    }

    //=========================================================================
    //  Utility Functions
    //=========================================================================
    /**
     * To get the relative name based on the absolute data directory belonging to this BackupSet
     *
     * @param f - the File to process
     *
     * @return String
     */
    public final String relativePath(File f)
    {
        if (!this.isUnderDataDir(f))
            return null;

        // Only the first occurrence of the normalized data path is removed, then separators at
        // both ends are trimmed.
        String newPath = StringUtil.replaceFirstN(f.getPath(), this.normalizedDataDir, "", 1);
        String trimmedPath = StringUtil.trimPrefix(newPath, File.separator);
        trimmedPath = StringUtil.trimSuffix(trimmedPath, File.separator);

        return trimmedPath;
    }

    /**
     * Function that checks whether a file is found in Notes Database files list
     *
     * @param entry
     * @param filesList
     *
     * @return boolean
     */
    public final boolean existsInNotes(BackupFileEntry entry, LotusFile[] filesList)
    {
        // entry is dereferenced here before the null check below, so a null entry throws rather
        // than returning false.
        File file = entry.getFile();

        // if the file does not exist or it has been deleted from the local directory then we will return false
        if (entry == null || filesList == null || !file.exists())
            return false;

        String fileName = new File(entry.getPath()).getName();

        for (int i = 0; i < filesList.length; i++)
        {
            // Matches on file name only, and the first name match decides the result, even if a
            // later entry with that name is selected.
            if (fileName.equals(filesList[i].getFileName()))
            {
                String absolutePathApi = this.notesDataDir + File.separator + filesList[i].getRelativeFilePath();

                // return true only if the file is selected in the backup source
                if (this.backupSet.isSelectedPath(absolutePathApi))
                    return true;
                else
                    return false;
            }
        }

        return false;
    }

    /**
     * To find out whether the given file is sub-file under Notes Data directory
     *
     * @param normalizedFile File
     *
     * @return boolean
     */
    protected final boolean isUnderDataDir(File normalizedFile)
    {
        if (normalizedFile == null || !normalizedFile.isDirectory())
            return false;

        // A plain prefix test, so a sibling folder whose name starts with the same characters also
        // counts.
        if (normalizedFile.getPath().startsWith(this.normalizedDataDir))
            return true;
        else
            return false;
    }

    /**
     * To find out whether the given file is part of the absolutePath name
     * under Notes Data directory
     *
     * @param normalizedFile File
     *
     * @return boolean
     */
    protected final boolean isDataDirRelated(File normalizedFile)
    {
        if (normalizedFile == null || !normalizedFile.isDirectory())
            return false;

        String absolutePath = normalizedFile.getPath();

        if (absolutePath.startsWith(this.normalizedDataDir))
            return true;
        else if (this.normalizedDataDir.startsWith(absolutePath))
            return true;
        else
            return false;
    }

    /**
     * To find out whether the given file is transaction Log directory
     *
     * @param normalizedFile File
     *
     * @return boolean
     */
    protected final boolean isTransactionLogDir(File normalizedFile)
    {
        if (normalizedFile == null || !normalizedFile.isDirectory())
            return false;

        // not a transaction log directory
        if (!new File(this.transactionLogDirCanonical).equals(normalizedFile))
            return false;
        else
            return true;
    }

    /**
     * To find out whether the given file is a parent of the
     * transaction log directory
     *
     * @param normalizedFile File
     *
     * @return boolean
     */
    protected final boolean isParentOfTransactionLogDir(File normalizedFile)
    {
        if (normalizedFile == null || !normalizedFile.isDirectory())
            return false;

        String absolutePath = normalizedFile.getPath();

        // Prefix test: true for the log folder itself and for every folder above it.
        if (this.transactionLogDirCanonical.startsWith(absolutePath))
            return true;
        else
            return false;
    }

    /**
     * To find out whether the file is the local copy of the notes.ini file
     *
     * @param f File
     *
     * @return boolean
     */
    protected final boolean isIniFile(File f)
    {
        if (f == null || "".equals(this.iniFile))
            return false;

        if (! (new File(this.resolvePath(this.iniFile)).equals(f)))
            return false;
        else
            return true;
    }

    public final String getRelativeName()
    {
        return this.backupManager.getTransactionLogDir();
    }
    
    /**
     * Returns its argument so it can be used inside an expression.
     */
    static final boolean setCancelled(boolean b){
    	cancelled = b;
    	return b;
    }
}
