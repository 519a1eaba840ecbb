/*
 * Compares a tree of local file entries with the stored remote tree and sorts each difference into
 * six RestoreTree lists: new, updated, deleted, moved, unchanged and permission changes.
 * generateChangeFile runs three passes in a fixed order. First collectNewFiles walks local entries
 * and removes each matched remote entry. Then collectDeletedFiles walks remote entries against
 * local ones, and both passes recurse per directory. Last, matchMovedFiles pairs new and deleted
 * entries found by key and moves them into the moved list. Counters and a byte total grow as
 * entries are added, openLists and closeLists open and release all six trees, and getters read the
 * results back.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipInputStream;

public class ChangeFileGenerator
{
    /**
     * Read once when the class loads. When true, isEqualPermission can compare only the part after
     * "SD=" for root paths, and it treats an empty local part as equal.
     */
    private static final boolean hasSecurityDescriptor = AppConfig.HAS_SECURITY_DESCRIPTOR;
    
    /**
     * Attached to the event only while generateChangeFile runs, and removed in its finally block.
     */
    protected BackupSetListener2 listener = new ChangeFileListener(this);
    
    /**
     * True on any platform that is neither Mac nor Windows; only isNetworkRoot reads it, and that
     * branch ends at false.
     */
    private static boolean isUnixLike = !AppConfig.IS_MAC && !AppConfig.IS_WINDOWS;
    
    /**
     * Looks up the log and warning messages by key for every event fired here.
     */
    protected static ObcRes res = AppContext.getResources();
    
    /**
     * Mac at OS version 10.2 or later. It switches isSamePermission to decoding the INFO= section,
     * and it decides whether the static block creates macUtil.
     */
    protected static boolean isMacForkOs = AppConfig.IS_MAC && AppConfig.isOsVersionAtLeast(10, 2);
    
    /**
     * Checked at the start of each collect call and inside every match loop; once true, those
     * methods return early and generateChangeFile skips the totals.
     */
    protected boolean cancelled = false;
    
    /**
     * Defaults to false, and then files judged unchanged are neither stored nor counted; set it
     * through setUnchangedEnabled before generateChangeFile runs.
     */
    protected boolean unchangedEnabled = false;
    
    /**
     * Raised as entries are added. matchMovedFiles lowers newFileCount and deletedFileCount by one
     * for each pair it moves, so after it runs they count only unpaired files.
     */
    protected int newFileCount = 0;
    protected int updatedFileCount = 0;
    protected int deletedFileCount = 0;
    protected int movedFileCount = 0;
    protected int unchangedFileCount = 0;
    protected int permissionUpdateCount = 0;
    /**
     * Directory counters are kept apart from the file counters, and matchMovedFiles does not use
     * them to pick its loop direction.
     */
    protected int deletedDirCount = 0;
    protected int newDirCount = 0;
    
    protected BackupSet source;
    protected BackupSetEvent event;
    /**
     * Each tree is filled through updateEntry with a key. On Windows, files in the new and deleted
     * lists use a lowercased path, while the updated, unchanged, moved and permission lists and
     * directory entries use the path as given.
     */
    protected RestoreTree newFiles;
    protected RestoreTree updatedFiles;
    protected RestoreTree deletedFiles;
    protected RestoreTree movedFiles;
    protected RestoreTree unchangedFiles;
    protected RestoreTree permissionFiles;
    /**
     * One running total shared by the collect and match methods: collect calls request garbage
     * collection at every 64th increment and match loops at every 128th.
     */
    protected int gcCounter = 0;
    
    /**
     * Holds only the latest path that shouldSkipEntry reported as a skipped network drive;
     * collectDeletedFiles keeps out of the deleted list any remote directory whose path is a
     * prefix of it.
     */
    private String skippedNetworkPath = "";
    
    /**
     * Sum of getDuration over every file added to the new or updated list; matchMovedFiles does
     * not subtract from it, so moved files stay in the total.
     */
    private long totalBytes = 0;
    /**
     * Set by collectNewFiles whenever a new or updated file path differs from the literal
     * "SystemState.bkf". collectDeletedFiles reads it, so the new-file pass has to run first.
     */
    private boolean hasFileToUpload = false;
    private File rootDirectory;
    
    /**
     * Stays null unless isMacForkOs held when the class loaded.
     */
    protected static MacUtil macUtil = null;

    static
    {
        if (isMacForkOs)
        {
            macUtil = new MacUtil();
        }
    }
    
    /**
     * Stores the source and the event, then picks the directory for the six list files. Every tree
     * gets a new FileItem2 and the same argument 12.
     */
    public ChangeFileGenerator(BackupSet source, BackupSetEvent event) throws BackupException3
    {
        this.source = source;
        this.event = event;

        // Falls back to the IPC directory when source.isWritable reports the backup set directory
        // as not writable.
        rootDirectory = source.getBackupSetDir();
        if (!source.isWritable(rootDirectory))
        {
            rootDirectory = source.getIpcDir();
        }
        
        // The list name comes from a getter that can be overridden, so a subclass can change this
        // tree's file name.
        newFiles = new RestoreTree(rootDirectory, getNewFileListName(),
            new FileItem2(), 12);
            
        updatedFiles = new RestoreTree(rootDirectory, getUpdatedFileListName(),
            new FileItem2(), 12);
            
        deletedFiles = new RestoreTree(rootDirectory, getDeletedFileListName(),
            new FileItem2(), 12);
            
        movedFiles = new RestoreTree(rootDirectory, getMovedFileListName(),
            new FileItem2(), 12);
            
        unchangedFiles = new RestoreTree(rootDirectory, getUnchangedFileListName(),
            new FileItem2(), 12);
            
        permissionFiles = new RestoreTree(rootDirectory, getPermissionFileListName(),
            new FileItem2(), 12);
    }
    
    /**
     * Only affects files compared after the call, since collectNewFiles reads the flag at each
     * unchanged file.
     */
    public final void setUnchangedEnabled(boolean unchangedEnabled)
    {
        this.unchangedEnabled = unchangedEnabled;
    }

    
    /**
     * Called from the constructor, so an override runs before any subclass field initializer has
     * run.
     */
    public String getNewFileListName()
    {
        return "NewFileList";
    }

    
    public String getUpdatedFileListName()
    {
        return "UpdatedFileList";
    }
    
    
    public String getDeletedFileListName()
    {
        return "DeletedFileList";
    }
    
    
    public String getMovedFileListName()
    {
        return "MovedFileList";
    }

    
    public String getUnchangedFileListName()
    {
        return "UnchangedFileList";
    }

   
    /**
     * Unlike the other list-name getters this one is final, so a subclass cannot change the
     * permission list file name.
     */
    public final String getPermissionFileListName()
    {
        return "UPdatePermissionFileList";
    }

    
    /**
     * Opens the six trees in a fixed order; if one open throws EOFException, the trees after it
     * stay unopened. It synchronizes with closeLists on this object.
     */
    public final synchronized void openLists() throws EOFException
    {
        Logger.debug("BackupSetChangeFile", "Start");
        
        newFiles.open();
        updatedFiles.open();
        deletedFiles.open();
        movedFiles.open();
        unchangedFiles.open();
        permissionFiles.open();
    }

    
    /**
     * Closes each tree and then drops the references. After this call every list getter and
     * collect method hits a NullPointerException, so it ends the useful life of this object.
     */
    public final synchronized void closeLists()
    {
        newFiles.close();
        updatedFiles.close();
        deletedFiles.close();
        movedFiles.close();
        unchangedFiles.close();
        permissionFiles.close();

        newFiles = null;
        updatedFiles = null;
        deletedFiles = null;
        movedFiles = null;
        unchangedFiles = null;
        permissionFiles = null;
    }

    
    /**
     * Runs the passes in the order they depend on: collectDeletedFiles reads hasFileToUpload,
     * which the new-file pass sets, and matchMovedFiles needs both the new and deleted lists
     * filled.
     */
    public void generateChangeFile(FileEntry remoteRoot, FileEntry localRoot)
                                   throws IOException
    {
        Logger.debug("BackupSetChangeFile", "generate");
        event.addListener(listener);
        try
        {
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_NEW_FILES_LIST"));
            // This pass also fills the updated, unchanged and permission lists, because it
            // compares each local file with its remote twin; true asks it to record permission
            // changes.
            collectNewFiles(remoteRoot, localRoot, true);
            event.fireLogInfoEvent(res.getMessage("BS_GOT_NEW_FILES_LIST"));
        
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_UPDATED_FILES_LIST"));
            // Updated files are collected together with the new files
            event.fireLogInfoEvent(res.getMessage("BS_GOT_UPDATED_FILES_LIST"));
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_DELETED_FILES_LIST"));
            collectDeletedFiles(remoteRoot, localRoot);
            event.fireLogInfoEvent(res.getMessage("BS_GOT_DELETED_FILES_LIST"));
        
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_MOVED_FILES_LIST"));
            // Must follow both collect passes, because it removes paired entries from the new and
            // deleted lists and lowers their counters.
            matchMovedFiles();
            event.fireLogInfoEvent(res.getMessage("BS_GOT_MOVED_FILES_LIST"));
            
            // A cancel seen after the passes suppresses all total messages, and the lists keep
            // whatever the passes wrote so far.
            if (cancelled)
                return;
        
            // Totals are logged after matching, so the new and deleted file counts exclude the
            // pairs that were moved.
            String log=res.formatMessage("BS_NEW_FILE_TOTAL", new Integer(newFileCount));
            event.fireLogInfoEvent(log);
            
            log=res.formatMessage("BS_NEW_DIRECTORY_TOTAL", new Integer(newDirCount));
            event.fireLogInfoEvent(log);
        
            log=res.formatMessage("BS_UPDATED_FILE_TOTAL", 
                                                            new Integer(updatedFileCount));
            event.fireLogInfoEvent(log);
            
            log=res.formatMessage("BS_DELETED_FILE_TOTAL", 
                                                            new Integer(deletedFileCount));
            event.fireLogInfoEvent(log);
            
            log=res.formatMessage("BS_DELETE_DIRECTORY_TOTAL", 
                                                            new Integer(deletedDirCount));
            event.fireLogInfoEvent(log);
            
            log=res.formatMessage("BS_MOVED_FILE_TOTAL", 
                                                            new Integer(movedFileCount));
            event.fireLogInfoEvent(log);
        
            // Logged under the same condition collectNewFiles uses before it checks permissions;
            // on Mac the resource message key takes the place of the permission key.
            if (source.isAvailable() || AppConfig.IS_MAC)
            {
                String code = "BS_UPDATE_PERMISSION_TOTAL";
                if (AppConfig.IS_MAC)
                {
                    code = "BS_UPDATE_RESOURCE_TOTAL";
                }
                log=res.formatMessage(code,new Integer(permissionUpdateCount));
                event.fireLogInfoEvent(log);
            }
        }finally
        {
            // Removal in finally keeps the listener from staying attached when a pass throws.
            event.removeListener(listener); 
        }
        
    }
    
    
    /**
     * Walks one local directory level and recurses into its subdirectories, matching each local
     * entry to a remote one by path. A null remoteRoot makes the whole local subtree new. Each
     * matched remote entry is removed from the working collection, so it pairs with at most one
     * local entry. Entries whose isValid is true are handled as directories and the rest as files.
     */
    protected final void collectNewFiles(FileEntry remoteRoot,
                                         FileEntry localRoot, boolean collectPermissions)
                                                                 throws IOException
    {
        // Checked once per directory level: cancelling stops further descent, but the current
        // level's loop still finishes.
        if (cancelled)
            return;
        // Pre-increment, then mask by 63: the request fires when the counter reaches 64, 128 and
        // so on.
        if ((++gcCounter & 63) == 0)
        {
            System.gc();
            System.runFinalization();
        }
        Logger.debug("genNewFileList", "");
        
        Iterator itrLocal = localRoot.iterator();
        Collection remoteChildren = null;
        // Remote children are fetched only when there is at least one local entry, so an empty
        // local directory never triggers a remote listing.
        if (remoteRoot != null && itrLocal.hasNext())
        {
            remoteChildren = remoteRoot.listChildren();
        }
        else
        {
            // With no remote side, every local entry below falls into the branches that add it as
            // new.
            remoteChildren = new LinkedList<Object>();
        }
        // Remove the matched remote entries from the remote collection;
        // a local entry without a remote match goes to the new file list
        localChecking: while (itrLocal.hasNext())
        {
        	// Each local entry is either matched, with its remote twin removed from
        	// remoteChildren, or added to newFiles; the labelled continue skips the add that
        	// follows a match.
        	BackupFileInfo fiLocalChild = (BackupFileInfo) itrLocal.next();
        	Logger.debug("genNewFileList", fiLocalChild.getOwner());
            if (fiLocalChild.isValid())
            {
                // Child entry used for recursion, built from the local directory path held in
                // getComment and its getLength value.
                FileEntry feChild = new ConfigItem(localRoot.getParent(),
                    fiLocalChild.getComment(),
                    fiLocalChild.getLength()); 
                String sLocalSubDirFullPath = fiLocalChild.getComment();
                // With nothing remote left to match, the directory is added by its getComment
                // path, and the recursion passes null so all of its contents become new too.
                if (remoteChildren == null || remoteChildren.size() == 0)
                {
                    newFiles.updateEntry(sLocalSubDirFullPath, fiLocalChild
                        .getParent());
                    newDirCount++;
                    Logger.debug("BackupSetChangeFile",
                        "Add Directory: " + sLocalSubDirFullPath);
                    // Null remote side: every entry under this directory goes to the new lists.
                    collectNewFiles(null, feChild, collectPermissions);
                }
                else
                {
                    Iterator itrRemote = remoteChildren.iterator();
                    while (itrRemote.hasNext())
                    {
                        BackupFileInfo fiRemoteChild = (BackupFileInfo)
                            itrRemote.next();
                        // Only remote entries whose isValid is true are compared here, so a remote
                        // file with the same path never matches a local directory.
                        if (fiRemoteChild.isValid())
                        {
                        	String sRemoteSubDirFullPath = fiRemoteChild.getComment();
                            Logger.debug("BackupSetChangeFile",
                                "sRemoteSubDirFullPath: " + sRemoteSubDirFullPath);
                            // Exact, case-sensitive comparison, on Windows as well.
                            if (sRemoteSubDirFullPath.equals(sLocalSubDirFullPath))
                            {
                                // get the update permission
                                if ("FILE".equals(source.getApplicationType()))
                                {
                                    if (source.isAvailable() || AppConfig.IS_MAC)
                                    {
                                        // A change is recorded only when isEqualPermission finds a
                                        // difference and isSamePermission, with bUpdate true for
                                        // directories, does not excuse it.
                                        if (!isEqualPermission(fiLocalChild,
                                            fiRemoteChild)
                                            && !isSamePermission(fiLocalChild
                                                .getType(), fiRemoteChild
                                                .getType(), true))
                                        {
                                            // Update the local permission in the
                                            // permissionFiles
                                            Logger
                                                .debug(
                                                    "BackupSetChangeFile",
                                                    "Update Permission: 'New="
                                                        + fiLocalChild.getType()
                                                        + ", Old="
                                                        + fiRemoteChild.getType()
                                                        + "'");
                                            if (collectPermissions)
                                            {
                                                // The object returned by the remote entry's
                                                // getParent gets the local permission string and is
                                                // stored under its own path.
                                                BackupFileInfo fiLocalClone = 
                                                    (BackupFileInfo) fiRemoteChild
                                                        .getParent();
                                                fiLocalClone.setType(fiLocalChild
                                                    .getType());
                                                permissionFiles.updateEntry(
                                                    fiLocalClone.getPath(),
                                                    fiLocalClone);
                                                permissionUpdateCount++;
                                            }
                                        }
                                    }
                                }
                                // recurse
                                collectNewFiles(new RemoteFileTree(
                                    remoteRoot.getParent(), sRemoteSubDirFullPath, event), feChild,
                                    collectPermissions);
                                // Remove the remote entry from the remote collection
                                itrRemote.remove();
                                // continue fetch the next Local File
                                continue localChecking;
                            }
                        }
                    }
                    // Reached only when no remote directory had the same path.
                    newFiles.updateEntry(sLocalSubDirFullPath, fiLocalChild
                        .getParent());
                    newDirCount++;
                    Logger.debug("BackupSetChangeFile",
                        "Add Directory: " + sLocalSubDirFullPath);
                    collectNewFiles(null, feChild, collectPermissions);
                }
            }
            else
            {
                // For files the path comes from getPath, and the value compared as modification
                // time is getLength, held in localLastModified.
                String sLocalSubDirFullPath = fiLocalChild.getPath();
                long localLastModified = fiLocalChild.getLength();
                
                // With no remote candidates the file is new: on Windows its key is lowercased, and
                // its getDuration is added to totalBytes.
                if (remoteChildren == null || remoteChildren.size() == 0)
                {
                    String sLocalKey = sLocalSubDirFullPath;
                    if (AppConfig.IS_WINDOWS)
                        sLocalKey = sLocalSubDirFullPath
                            .toLowerCase();
                    newFiles.updateEntry(sLocalKey, fiLocalChild
                        .getParent());
                    newFileCount++;
                    totalBytes += fiLocalChild.getDuration();
                    
            		if(!sLocalSubDirFullPath.equals("SystemState.bkf"))
            			hasFileToUpload = true;
                }
                else
                {
                	// Only remote entries whose isActive is true are considered. A path match
                	// always removes the remote entry and jumps to the next local entry, whichever
                	// list the file lands in.
                	remoteChecking: for (Iterator itrRemote = remoteChildren.iterator();itrRemote.hasNext();)
                    {
                		BackupFileInfo fiRemoteChild = (BackupFileInfo) itrRemote.next();
                        if (fiRemoteChild.isActive())
                        {
                        	long remoteLastModified;
                        	String remotePath = fiRemoteChild.getPath();
                        	
                            if (remotePath.equals(sLocalSubDirFullPath))
                            {
                            	remoteLastModified = fiRemoteChild.getLength();
                            	boolean equalPermission = false;
                                // get the update permission
                                boolean sizedEqualed = false;
                                boolean foundMoved = true;
                                
                                // Unchanged needs isSameTimestamp, which is exact by default, and
                                // isSameSize, which also accepts any local size when the stored
                                // size is 0.
                                if (
                                		isSameTimestamp(localLastModified, remoteLastModified) && 	
                                		isSameSize(fiLocalChild, fiRemoteChild)
                                	)
                                {
                                    sizedEqualed = true;
                                }
                                
                                // Logged before the one-hour check, so it shows the raw values
                                // from both sides.
                                Logger.debug("[Checking]", "local LastModifed " + localLastModified + " Remote LastModifed " + remoteLastModified);
                                
                                // Files on network paths may differ by one hour in their modified time
                                if (!sizedEqualed)
                                {
                                	// A difference within one second of exactly one hour counts
                                	// as the same time when the path starts with a UNC prefix and
                                	// sizes match.
                                	if(
                                		Math.abs(Math.abs(localLastModified - remoteLastModified) - 3600000L) < 
                                				1000L
                            				&& (fiLocalChild.getName3().startsWith("\\\\"))
                            				&& (isSameSize(fiLocalChild, fiRemoteChild))
                                	)
                                	{
                                		// Example: local 10,000,000 ms and remote 6,400,500 ms
                                		// differ by 3,599,500, which is 500 from one hour and
                                		// passes; a gap of 3,601,000 is exactly 1000 away and
                                		// fails.
                                		sizedEqualed = true;
                                	}
                                }
                                if (isMacForkOs)
                                {
                                    foundMoved = true;
                                }
                                // Check the LastModified Time and file size
                                if (sizedEqualed && foundMoved)
                                {
                                	// get the updated permission
                                    if ("FILE".equals(source.getApplicationType()))
                                    {
                                        if (source.isAvailable() || AppConfig.IS_MAC)
                                        {
                                        	// Here bUpdate is false for files, unlike the
                                        	// directory branch.
                                        	equalPermission = isEqualPermission(fiLocalChild,fiRemoteChild);
                                            if (!equalPermission && !isSamePermission(
                                                    fiLocalChild.getType(),
                                                    fiRemoteChild.getType(), 
                                                    false))
                                            {
                                            	Logger.debug("BackupSetChangeFile", "Update Permission: 'New="
                                                            + fiLocalChild.getType()
                                                            + ", Old="
                                                            + fiRemoteChild.getType() + "'");
                                            	
                                                if (collectPermissions)
                                                {
                                                    BackupFileInfo fiLocalClone =
                                                        (BackupFileInfo) fiRemoteChild
                                                            .getParent();
                                                    fiLocalClone.setType(fiLocalChild
                                                        .getType());
                                                    permissionFiles
                                                        .updateEntry(fiLocalClone
                                                            .getPath(),
                                                            fiLocalClone);
                                                    permissionUpdateCount++;
                                                }
                                            }
                                        }
                                    }
                                    // Unchanged files add nothing to totalBytes and never set
                                    // hasFileToUpload.
                                    if (unchangedEnabled)
                                    {
                                        unchangedFiles.updateEntry(
                                            sLocalSubDirFullPath, fiLocalChild
                                                .getParent());
                                        unchangedFileCount++;
                                    }
                                    
                                }
                                else
                                {
                                    // Add to the updated file list
                                    fiLocalChild.setIndex(fiRemoteChild.getIndex());
                                    // Together with setIndex above, this copies count, timestamp
                                    // and label from the stored remote entry onto the local one
                                    // before it is written. The updated list uses the path as
                                    // given, not lowercased.
                                    fiLocalChild.setCount(fiRemoteChild.getCount());
                                    fiLocalChild.setTimestamp(fiRemoteChild.getTimestamp());
                                    fiLocalChild.setLabel(fiRemoteChild.getLabel());
                                    updatedFiles.updateEntry(sLocalSubDirFullPath,
                                        fiLocalChild.getParent());
                                    updatedFileCount++;
                                    totalBytes += fiLocalChild.getDuration();
                                	// SystemState.bkf alone does not count as a file to upload
                                	if(!sLocalSubDirFullPath.equals("SystemState.bkf"))
                                		hasFileToUpload = true;
                                }
                                Logger.debug("genNewFileList", "remove itrRemote ");
                                // Removing the matched remote entry keeps it from pairing again
                                // with a later local entry at this level.
                                itrRemote.remove();
                                Logger.debug("genNewFileList", "continue LocalLoop");
                                continue localChecking;
                            } // End if (Compare the Path in remote file list)
                        } // End if (remote FileInfo)
                    } // End for(Compare the local List on the remote list)
                	
                    // Reached after the remote loop when no active remote entry had this path, so
                    // the file is new.
                    String sLocalKey = sLocalSubDirFullPath;
                    if (AppConfig.IS_WINDOWS)
                        sLocalKey = sLocalSubDirFullPath.toLowerCase();
                    
                    newFiles.updateEntry(sLocalKey, fiLocalChild
                        .getParent());
                    
                    newFileCount++;
                    totalBytes += fiLocalChild.getDuration();
                    
                    Logger.debug("BackupSetChangeFile", "Add File: " + sLocalSubDirFullPath);
                    if(!sLocalSubDirFullPath.equals("SystemState.bkf"))
            			hasFileToUpload = true;
                }
            }
        }
    }
    
    /**
     * Mirrors collectNewFiles from the remote side. It walks one remote level, removes each
     * matched local entry from a working collection, and records remote entries with no local
     * counterpart as deleted. A null localRoot marks the whole remote subtree as gone. Directories
     * are added after their contents have been visited.
     */
    protected void collectDeletedFiles(FileEntry remoteRoot, FileEntry localRoot)
                                                                     throws IOException
    {
        // For database sources, skip the deleted file list when there is no file to upload
        if (isDatabaseSource() && !hasFileToUpload)
        {
            // The warning is left out when the source includes everything, and either way nothing
            // is recorded as deleted. The flag does not change during this pass, so the top-level
            // call is the one that returns.
            if (!source.isIncludeAll())
                event.fireLogWarnEvent(res.getMessage("NO_FILE_UPLOAD"));
            return;
        }
        // Checked after the database test, so that warning can still be logged after a cancel.
        if (cancelled)
            return;
        if ((++gcCounter & 63) == 0)
        {
            System.gc();
            System.runFinalization();
        }
        
        Collection localChildren = null;
        // remoteRoot must not be null here; each recursive call passes a RemoteFileTree.
        Iterator itrRemote = remoteRoot.iterator();
        // Local children are listed only when this remote level has entries.
        if (localRoot != null && itrRemote.hasNext())
        {
            localChildren = localRoot.listChildren();
        }
        else
        {
            localChildren = new LinkedList<Object>();
        }
        
        remoteChecking : while (itrRemote.hasNext())
        {
        	BackupFileInfo fiRemoteChild = (BackupFileInfo) itrRemote
                .next();
            Logger.debug("genDeletedFileList remote File Path",
                fiRemoteChild.getOwner());
            if (fiRemoteChild.isValid())
            {
                // Child remote tree for this directory, built from its getComment path.
                FileEntry feChild = new RemoteFileTree(remoteRoot.getParent(),
                    fiRemoteChild.getComment(), event);
                String sRemoteSubDirFullPath = fiRemoteChild.getComment();
                if (localChildren == null || localChildren.size() == 0)
                {
                    File remoteFile = new File(sRemoteSubDirFullPath);
                    // shouldSkipEntry always runs first and may log warnings and set
                    // skippedNetworkPath. Its true result is overridden when the path or its
                    // parent equals two backslashes, so those entries go on into the deletion
                    // steps.
                    if (shouldSkipEntry(fiRemoteChild)
                        && !"\\\\".equals(sRemoteSubDirFullPath)
                        && !"\\\\".equals(remoteFile.getParent()))
                    {
                        continue;
                    }
                    
                    // Recurses first with a null local side, so every entry below is recorded
                    // before the directory itself.
                    collectDeletedFiles(feChild, null);
                    
                    // The directory is recorded only when deletes are tracked, its backup file is
                    // not reported missing, and its path is not a prefix of the last skipped
                    // network path.
                    if (isDeleteTracked()
                    		&& !isBackupFileMissing(fiRemoteChild)
                            && !skippedNetworkPath.startsWith(sRemoteSubDirFullPath))
                    {
                        deletedFiles.updateEntry(sRemoteSubDirFullPath,
                            fiRemoteChild.getParent());
                        deletedDirCount++;
                        Logger.debug("BackupSetChangeFile",
                            "Delete Directory: " + sRemoteSubDirFullPath);
                    }
                    
                }
                else
                {
                    Iterator itrLocal = localChildren.iterator();
                    while (itrLocal.hasNext())
                    {
                        BackupFileInfo fiLocalChild = (BackupFileInfo) itrLocal
                            .next();
                        if (fiLocalChild.isValid())
                        {
                            String sLocalSubDirFullPath = fiLocalChild.getComment();
                            Logger.debug("genDeletedFileList: Local path",
                                sLocalSubDirFullPath);
                            // Compares against the remote child's getComment, exact and
                            // case-sensitive.
                            if (fiRemoteChild.getComment().equals(sLocalSubDirFullPath))
                            {
                                collectDeletedFiles(feChild, new ConfigItem(
                                    localRoot.getParent(), sLocalSubDirFullPath,
                                    fiLocalChild.getLength()));
                                // Removing the matched local entry shortens the search for later
                                // remote entries at this level.
                                itrLocal.remove();
                                continue remoteChecking;
                            }
                        }
                    }
                    
                    // No local directory matched, so the same skip check and deletion steps apply
                    // as for an empty local level.
                    File remoteFile = new File(sRemoteSubDirFullPath);
                    if (shouldSkipEntry(fiRemoteChild)
                        && !"\\\\".equals(sRemoteSubDirFullPath)
                        && !"\\\\".equals(remoteFile.getParent()))
                    {
                        continue;
                    }
                    
                    collectDeletedFiles(feChild, null);
                    
                    // Directories above a skipped network drive are not deleted
                    if (isDeleteTracked()
                    	&& !isBackupFileMissing(fiRemoteChild)
                        && !skippedNetworkPath.startsWith(sRemoteSubDirFullPath))
                    {
                        deletedFiles.updateEntry(sRemoteSubDirFullPath,
                            fiRemoteChild.getParent());
                        deletedDirCount++;
                        Logger.debug("BackupSetChangeFile", "Delete Directory: "
                            + sRemoteSubDirFullPath);
                    }
                }
            }
            else
            {
            	// Files are matched by getPath, while directories above are matched by getComment.
            	String sRemoteFilePath = fiRemoteChild.getPath();
                // Try to get the Corresponding LocalChild
                if (localChildren == null || localChildren.size() == 0)
                {
                    // When deletes are not tracked, a file with no local match is dropped before
                    // any skip check or logging.
                    if (!isDeleteTracked())
                    {
                        continue;
                    }
                    String sRemoteKey = sRemoteFilePath;
                    if (AppConfig.IS_WINDOWS)
                        sRemoteKey = sRemoteFilePath.toLowerCase();
                    // A file whose backup is reported missing is logged by owner and left out of
                    // the deleted list, so it is not counted.
                    if (isBackupFileMissing(fiRemoteChild))
                    {
                        event.fireLogInfoEvent(res.formatMessage(
                                "DB_BACKUP_FILE_DOES_NOT_EXIST", fiRemoteChild
                                    .getOwner()));
                    }
                    else if (shouldSkipEntry(fiRemoteChild))
                    {
                        // Skipped files are left out with no further log here, apart from any
                        // warning shouldSkipEntry itself fired.
                        continue;
                    }
                    else
                    {
                        // The key is lowercased on Windows, the same form matchMovedFiles passes
                        // to find.
                        deletedFiles.updateEntry(sRemoteKey, fiRemoteChild
                            .getParent());
                        deletedFileCount++;
                        Logger.debug("BackupSetChangeFile", "Delete File: "
                            + sRemoteFilePath);
                    }
                }
                else
                {
                    Iterator itrLocal = localChildren.iterator();
                    localChecking : while (itrLocal.hasNext())
                    {
                    	BackupFileInfo fiLocalChild = (BackupFileInfo) itrLocal
                                .next();
                        // A local file needs isActive true and an exact path match. A match
                        // removes the local entry and moves on to the next remote entry, so
                        // nothing is recorded.
                        if (fiLocalChild.isActive())
                            if (fiLocalChild.getPath().equals(
                                    sRemoteFilePath))
                            {
                                itrLocal.remove();
                                continue remoteChecking;
                            }
                    }
                    
                    if (!isDeleteTracked())
                    {
                        continue;
                    }
                    String sRemoteKey = sRemoteFilePath;
                    if (AppConfig.IS_WINDOWS)
                        sRemoteKey = sRemoteFilePath.toLowerCase();
                    
                    if (isBackupFileMissing(fiRemoteChild))
                    {
                        event.fireLogInfoEvent(res.formatMessage(
                                "DB_BACKUP_FILE_DOES_NOT_EXIST", fiRemoteChild
                                    .getOwner()));
                    }
                    else if (shouldSkipEntry(fiRemoteChild))
                    {
                        continue;
                    }
                    else
                    {
                        deletedFiles.updateEntry(sRemoteKey, fiRemoteChild
                            .getParent());
                        deletedFileCount++;
                        Logger.debug("BackupSetChangeFile", "Delete File: "
                            + sRemoteFilePath);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true here. When an override returns false, no file or directory is added to the
     * deleted list, although the recursion into remote directories still runs.
     */
    protected boolean isDeleteTracked()
    {
        return true;
    }

    /**
     * Pairs new-file and deleted-file entries that look like the same file at another place. It
     * loops over the list with the smaller file counter and looks up candidates in the other tree
     * with find. A pair needs equal getLength values, and the deleted entry's getDuration must
     * equal the new entry's getSize. Paired entries leave both lists, go into movedFiles, and
     * update the counters. Each outer entry takes at most one partner.
     */
    protected final void matchMovedFiles() throws IOException
    {
        // Example: 3 new and 10 deleted files loop over the 3 new entries, while 10 and 10 loop
        // over the deleted list.
        if (newFileCount < deletedFileCount)
        {
	        Iterator itrNewFiles = newFiles.iterator();
	        try
	        {
		        while (itrNewFiles.hasNext())
		        {
		        	if (cancelled)
		        		return;
		        	
		        	// Mask by 127: a collection request at every 128th step of the shared counter.
		        	if ((++gcCounter & 127) == 0)
		        	{
		        		System.gc();
		        		System.runFinalization();
		        	}
		        	
		        	BackupFileInfo fiNewFile = (BackupFileInfo) itrNewFiles.next();
		        	String localName = fiNewFile.getComment();
		        	String localPath = fiNewFile.getPath();
		        	// The new entry's getSize is the value compared below with the deleted entry's
		        	// getDuration.
		        	long localModifiedTime = fiNewFile.getSize();
		        	
		        	String localKey = localPath;
		        	if (AppConfig.IS_WINDOWS)
		        		localKey = localPath.toLowerCase();
		        	
		        	// The new file's path, lowercased on Windows, is the lookup key into the
		        	// deleted tree.
		        	Iterator itrDelFile = deletedFiles.find(localKey).iterator();
		            while (itrDelFile.hasNext())
		            {
		                if (cancelled)
		                	return;
		                
		                BackupFileInfo fiDelFile = (BackupFileInfo) itrDelFile.next();
		                // Candidates with a different getLength are passed over without further
		                // checks.
		                if (fiNewFile.getLength() != fiDelFile.getLength())
		                	continue;
		                	
		                try
		                {
		                    long storedFileModifiedTime = fiDelFile.getLabel();
		                    try
		                    {
		                        if (fiDelFile.getDuration() == localModifiedTime)
		                        {
		                            // The object from the deleted entry's getParent becomes the
		                            // moved entry, retitled with the new entry's getComment.
		                            BackupFileInfo fiClone = (BackupFileInfo) fiDelFile.getParent();
		                            fiClone.setTitle(fiNewFile.getComment());
		                            // Use the newest permission for the moved file
		                            fiClone.setType(fiNewFile.getType());
		                            // In this branch the moved entry is stored under the new
		                            // file's path; the other branch uses the deleted file's path.
		                            movedFiles.updateEntry(localPath, fiClone);
		                            movedFileCount++;
		                            deletedFiles.removeEntry(fiDelFile);
		                            deletedFileCount--;
		                            newFiles.removeEntry(fiNewFile);
		                            newFileCount--;
		                            // Stops at the first match, so one new file never takes two
		                            // deleted entries.
		                            break;
		                        }
		                    }
		                    catch (Throwable throwable)
		                    {
		                    	throw throwable;
		                    }
		                }
		                catch (Exception exception)
		                {
		                    // An exception while checking one candidate is reported as a
		                    // file-system error event, and the loop goes on to the next candidate.
		                    event.fireFSErrorEvent(exception.getMessage());
		                }
		            }
		        	
		        }
	        }
	        catch (Throwable t)
	        {
	        	throw t;
	        }
        
        }
        else
        {
	        // The same pairing, driven from the deleted list; the moved entry is keyed by the
	        // deleted file's path.
	        Iterator itrDelFile = deletedFiles.iterator();
	        try
	        {
		        while (itrDelFile.hasNext())
		        {
		        	if (cancelled)
		        		return;
		        	
		        	if ((++gcCounter & 127) == 0)
		        	{
		        		System.gc();
		        		System.runFinalization();
		        	}
		        	
		        	BackupFileInfo fiDelFile = (BackupFileInfo) itrDelFile.next();
		        	String sDeletedFileFullName = fiDelFile.getPath();
		        	
		        	String sDeletedFileKey = sDeletedFileFullName;
		        	if (AppConfig.IS_WINDOWS)
		        		sDeletedFileKey = sDeletedFileFullName.toLowerCase();
		          
		        	Iterator itrNewFiles = newFiles.find(sDeletedFileKey).iterator();
		            while (itrNewFiles.hasNext())
		            {
		                if (cancelled)
		                	return;
		                
		                BackupFileInfo fiNewFile = (BackupFileInfo) itrNewFiles.next();
		                if (fiDelFile.getLength() != fiNewFile.getLength())
		                	continue;
		                	
		                String newFileComment = fiNewFile.getComment();
		                long newFileModifiedTime = fiNewFile.getSize();
		                
		                try
		                {
		                    // In this branch an exception while checking a candidate ends that
		                    // candidate without any event, and the loop continues.
		                    long storedFileModifiedTime = fiDelFile.getLabel();
		                    try
		                    {
		                        // Same condition as the other branch: the new entry's getSize must
		                        // equal the deleted entry's getDuration.
		                        if (newFileModifiedTime == fiDelFile.getDuration())
		                        {
		                            BackupFileInfo fiClone = (BackupFileInfo) fiDelFile.getParent();
		                            fiClone.setTitle(fiNewFile.getComment());
		                            // Use the newest permission for the moved file
		                            fiClone.setType(fiNewFile.getType());
		                            movedFiles.updateEntry(sDeletedFileFullName, fiClone);
		                            movedFileCount++;
		                            deletedFiles.removeEntry(fiDelFile);
		                            deletedFileCount--;
		                            newFiles.removeEntry(fiNewFile);
		                            newFileCount--;
		                            // Stops at the first match, so one deleted entry never takes
		                            // two new files.
		                            break;
		                        }
		                    }
		                    catch (Throwable throwable)
		                    {
		                    	throw throwable;
		                    }
			            }
		                catch (Exception exception)
		                {
		                } 
		            }
		        }
            }
		    catch (Throwable throwable)
            {
                throw throwable;
            }
        
        }
    }
    
    /**
     * Works like matchMovedFiles, but after equal getLength it confirms a pair by comparing CRC32
     * checksums of the file contents through isSameContent instead of the modified values. Loop
     * direction, lookup keys, moved-entry setup and counter changes follow matchMovedFiles, and
     * each outer entry still takes at most one partner. Every candidate of the same length costs a
     * full read of both files.
     */
    protected final void matchMovedFilesByContent() throws IOException
    {
        if (newFileCount < deletedFileCount)
        {
	        Iterator itrNewFiles = newFiles.iterator();
	        try
	        {
		        while (itrNewFiles.hasNext())
		        {
		        	if (cancelled)
		        		return;
		        	
		            if ((++gcCounter & 127) == 0)
		            {
		                System.gc();
		                System.runFinalization();
		            }
		            
		            BackupFileInfo fiNewFile = (BackupFileInfo) itrNewFiles.next(); 
		            String sNewFileFullName = fiNewFile.getPath();
		            
		            String sNewFileKey = sNewFileFullName;
		            if (AppConfig.IS_WINDOWS)
		                sNewFileKey = sNewFileFullName.toLowerCase();
		            
		            Iterator itrDelFile = deletedFiles.find(sNewFileKey).iterator();
		        	while (itrDelFile.hasNext())
		        	{
		        		if (cancelled)
		        			return;
		        		
		        		BackupFileInfo fiDelFile = (BackupFileInfo) itrDelFile.next();
		        		// getLength is tested first, so the checksum read runs only for candidates
		        		// of the same length; the deleted entry is passed as the one that may be
		        		// zipped.
		        		if(fiNewFile.getLength() == fiDelFile.getLength() 
		        				&& isSameContent(fiDelFile, fiNewFile))
		        		{
		        			BackupFileInfo fiClone = (BackupFileInfo) fiDelFile.getParent();
		        			fiClone.setType(fiNewFile.getType());
		        			fiClone.setTitle(fiNewFile.getComment());
		        			movedFiles.updateEntry(sNewFileFullName, fiClone);
		        			movedFileCount++;
		                    deletedFiles.removeEntry(fiDelFile);
		        			deletedFileCount--;
		                    newFiles.removeEntry(fiNewFile);
		        			newFileCount--;
		        			break;
		        		}
		        	}
		        }
	        }
		    catch (Throwable throwable)
		    {
		    	throw throwable;
		    }
        }
        else
        {
        	Iterator itrDelFiles = deletedFiles.iterator();
        	try
        	{
	        	while (itrDelFiles.hasNext())
	        	{
	        		if (cancelled)
	        			return;
	        		
		            if ((++gcCounter & 127) == 0)
		            {
		                System.gc();
		                System.runFinalization();
		            }
	        		BackupFileInfo fiDelFile = (BackupFileInfo) itrDelFiles.next(); 
			        String sDeletedFileFullName = fiDelFile.getPath();
			        
			        String sDeletedFileKey = sDeletedFileFullName;
			        if (AppConfig.IS_WINDOWS)
			        	sDeletedFileKey = sDeletedFileFullName.toLowerCase();
		            
			        Iterator itrNewFiles = newFiles.find(sDeletedFileKey).iterator();
			        while (itrNewFiles.hasNext())
			        {
			        	if (cancelled)
			        		return;
			        	
			            BackupFileInfo fiNewFile = (BackupFileInfo) itrNewFiles.next();
			            // Same short-circuit as the other branch: both files are read only when
			            // their getLength values are equal.
			            if (fiDelFile.getLength() == fiNewFile.getLength()
			            		&& isSameContent(fiDelFile, fiNewFile))
			            {
			            	BackupFileInfo fiClone = (BackupFileInfo)fiDelFile.getParent();
			            	fiClone.setType(fiNewFile.getType());
			            	fiClone.setTitle(fiNewFile.getComment());
			            	movedFiles.updateEntry(sDeletedFileFullName, fiClone);
			            	movedFileCount++;
		                    deletedFiles.removeEntry(fiDelFile);
			            	deletedFileCount--;
		                    newFiles.removeEntry(fiNewFile);
			            	newFileCount--;
			            	break;
			            }
			        }
	        	}
        	}
		    catch (Throwable throwable)
		    {
		    	throw throwable;
		    }
        
        }
    }

    
    protected final boolean isCancelled()
    {
        return cancelled;
    }

    
    /**
     * Decides whether a path names the top of a network location. On Mac it is true for "/", for
     * "/Volumes/", or for one existing directory directly under /Volumes/. On Windows it is true
     * for a path that starts with two backslashes, but not with two backslashes, a question mark
     * and a backslash, and that has at most two components after them. Every other case is false.
     */
    protected final static boolean isNetworkRoot(String target)
    {
    	if (AppConfig.IS_MAC)
    	{
    		String mountPath = "/Volumes/";
    		if ("/".equals(target))
            {
                return true;
            }
    		else if ("/Volumes/".equals(target))
            {
                return true;
            }
    		else
            {
                // The string left by trimSuffix must start with /Volumes/, be longer than that
                // prefix, and have no slash from index 10 on. Example: "/Volumes/Disk/sub" has a
                // slash at index 13, so it is not a root.
                String result = StringUtil.trimSuffix(target, "/");
                if ((!result.startsWith("/Volumes/") 
                		|| result.length() <= "/Volumes/".length() 
                		|| (result.indexOf("/", "/Volumes/".length() + 1) != -1))
                   )
                {
                    // Empty statement: such paths fall through to the later checks and end at
                    // false.
                    ;
                }
                else if (new File(target).isDirectory())
                {
                    return true;
                }
            }
    	}     
		// This is not an else, so Mac paths that were not matched above arrive here too; with
		// IS_WINDOWS false they end at the final false.
		if (AppConfig.IS_WINDOWS)
        {
            String netPrefix1 = "\\\\";
            String netPrefix2 = "\\\\?\\";

            if (target.startsWith("\\\\") && (!target.startsWith("\\\\?\\")))
            {
                // In the string left by trimPrefix and trimSuffix, no backslash or exactly one
                // returns true, which means a server alone or a server and share; finding a second
                // backslash falls through to false.
                String result = StringUtil.trimPrefix(target, "\\\\");
                result = StringUtil.trimSuffix(result, "\\");
                int i = result.indexOf("\\");
                if (i == -1)
                {
                    return true;
                }
                i = result.indexOf("\\", i + 1);
                if (i == -1)
                {
                    return true;
                }
            }
        }
        else if (AppConfig.IS_OTHER_PLATFORM || isUnixLike)
        {
        }
        return false;
    }
    
    
    /**
     * Windows-only test of a numeric drive-type string. Empty or unparsable input gives false, and
     * only the values 2 and 6 give true; on other platforms the answer is always false.
     */
    protected final static boolean isRemovableDriveType(String driveType)
    {
        if (AppConfig.IS_WINDOWS)
        {
            if ("".equals(driveType))
                return false;
            
            int type = 0;
            try
            {
                type = Integer.parseInt(driveType);
            }
            catch (Exception exception)
            {
                return false;
            }
            if ((type != 6) && (type != 2))
                return false;
            return true;
        }
        return false;
    }
    
    /**
     * Each list getter iterates the live tree; after closeLists the field is null and the call
     * throws NullPointerException.
     */
    public final Iterator getNewFiles()
    {
        return newFiles.iterator();
    }

    public final Iterator getUpdatedFiles()
    {
        return updatedFiles.iterator();
    }

    public final Iterator getDeletedFiles()
    {
        return deletedFiles.iterator();
    }

    public final Iterator getMovedFiles()
    {
        return movedFiles.iterator();
    }

    public final Iterator getUnchangedFiles()
    {
        return unchangedFiles.iterator();
    }

    public final Iterator getPermissionFiles()
    {
        return permissionFiles.iterator();
    }

    /**
     * Reads the tree's own size, not a counter; the tree also holds directory entries, which
     * deletedFileCount does not count.
     */
    public final int getDeletedFileListSize()
    {
        return deletedFiles.size();
    }

    public final int getMovedFileListSize()
    {
        return movedFiles.size();
    }

    public final int getPermissionFileListSize()
    {
        return permissionFiles.size();
    }

    
    /**
     * Computes a CRC32 over all of fiWithoutZip's file, then over fiWithZip's file, reading only
     * its first entry's data when its name ends in ".zip", and reports whether the two values
     * match. Equal CRC32 values are taken to mean equal content. Both files are read to the end
     * through a 4096-byte buffer whose contents are discarded.
     */
    private final boolean isSameContent(BackupFileInfo fiWithZip, BackupFileInfo fiWithoutZip) throws IOException
    {
    	Checksum checksumRemote = new CRC32();
    	Checksum checksumLocal = new CRC32();
    	InputStream in = null;
    	try
    	{
            // Get the crc32 value of the plain file
    		int ENTRIES = 4096;
            byte buf[] = new byte[ENTRIES];
            int len;
            in = new CheckedInputStream(new BufferedInputStream(
                new FileInputStream(fiWithoutZip.getFile()), ENTRIES), checksumRemote);
            // Reading alone updates the checksum, so the loop body is empty.
            while ((len = in.read(buf)) != -1)
                ;
            in.close();

            // Get the crc32 value of the other file, unzipped if needed
            ZipInputStream zin = null;
            // The suffix test is case-sensitive, so a name ending in ".ZIP" is read as plain
            // bytes.
            if (fiWithZip.getFile().getName().endsWith(".zip"))
            {
                // After getNextEntry, reads return only the first entry's uncompressed data; an
                // archive with no entries ends the reads at once.
                zin = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(fiWithZip.getFile()), ENTRIES));
                // Get only the first entry
                zin.getNextEntry();
                in = new CheckedInputStream(zin, checksumLocal);
            }
            else
            {
                in = new CheckedInputStream(new BufferedInputStream(
                    new FileInputStream(fiWithZip.getFile()), ENTRIES), checksumLocal);
            }
            while ((len = in.read(buf)) != -1)
                ;
            in.close();
    	}finally
    	{
    		// Closes the last stream opened, also when a read throws.
    		if (in != null)
    			in.close();
    	}
        if (checksumLocal.getValue()==checksumRemote.getValue())
            return true;
        else
            return false;

    }
    
    /**
     * Count getters return the live counters; read after generateChangeFile, the new and deleted
     * counts already exclude the pairs that matchMovedFiles moved.
     */
    public final int getNewFileCount()
    {
        return newFileCount;
    }

    public final int getUpdatedFileCount()
    {
        return updatedFileCount;
    }

    public final int getDeletedFileCount()
    {
        return deletedFileCount;
    }

    public final int getMovedFileCount()
    {
        return movedFileCount;
    }

    public final int getPermissionUpdateCount()
    {
        return permissionUpdateCount;
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void prepareChangeFile(FileEntry remoteRoot,FileEntry localRoot) throws IOException 
    {
    }

    /**
     * Decides whether two permission strings count as the same. With COMPARE_PERMISSION_LENGTH
     * set, only their UTF-8 byte lengths matter: it returns true when they differ by the 2-byte
     * UTF-8 length of "AI" (40 and 42 bytes give true), so equal lengths give false. On a Mac fork
     * OS the INFO= sections are compared through isSameMacInfo; elsewhere the strings must be
     * equal.
     */
    public final boolean isSamePermission(String oldPermission, String newPermission, boolean bUpdate)
    {
        Logger.debug("isSamePermission", oldPermission + " , " + newPermission);
        try
        {
            if (AppConfig.COMPARE_PERMISSION_LENGTH)
            {
               try
                {
                    int permissionLength1=oldPermission.getBytes("UTF8").length;
                    int permissionLength2=newPermission.getBytes("UTF8").length;
                    int snapShortLength="AI".getBytes("UTF8").length;
                    if(Math.abs(permissionLength1-permissionLength2)==snapShortLength)
                        return true;
                    else 
                        return false;
                }
                catch (UnsupportedEncodingException e)
                {
                    return false;
                }
            }
            if (isMacForkOs)
            {
                Logger.debug("isSamePermission", "IS_MAC_FORK_OS");
                // Null or empty on either side gives false; "".equals(null) is false, so a null
                // still reaches its own check.
                if ("".equals(oldPermission) || oldPermission == null 
                		|| "".equals(newPermission) || newPermission == null)
                {
                    return false;
                }
                int i = oldPermission.indexOf("INFO=");
                int j = oldPermission.indexOf("FORK=");
                if(i<0 ||j<0)
                {
                	return false;
                }
                // Takes the text between INFO= and FORK=; if FORK= comes before INFO=, substring
                // throws and the outer catch returns false.
                String oldPermissionString = oldPermission.substring(i + "INFO=".length(), j);
                int m = newPermission.indexOf("INFO=");
                int n = newPermission.indexOf("FORK=");
                if (m < 0 || n < 0)
                {
                    return false;
                }
                String newPermissionString = newPermission.substring(m + "INFO=".length(),  n);
                if (isSameMacInfo(oldPermissionString, newPermissionString, bUpdate))
                {
                    return true;
                }
                else
                { 
                	return false;
                }
            }
            else
                return oldPermission.equals(newPermission);
        }catch(Exception e)
        {
            // Also catches a null oldPermission in the plain equals, logging the message and
            // returning false.
            Logger.debug("BackupSetChangeFile", e.getMessage());
            return false;
        }
    }
    
    /**
     * Base64-decodes both INFO sections and passes them, with the bUpdate flag, to
     * MacUtil.isInfoEqual; a decode failure or any other exception gives false.
     */
    public final boolean isSameMacInfo(String oldInfo, String newInfo, boolean bUpdate)
    {
        byte[] macInfo1 = null;
        byte[] macInfo2 = null;
        try
        {
            macInfo1 = Base64Codec.decode(oldInfo);
            macInfo2 = Base64Codec.decode(newInfo);
            if (MacUtil.isInfoEqual(macInfo1, macInfo2, bUpdate))
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    
    /**
     * Prefix test, so a root also matches every path below it, unlike isRootPath.
     */
    public final boolean startsWithKnownRoot(String path)
    {
        String[] sAllRoots = RootPaths.getAllRoots();
        
        for (int i = 0; i < sAllRoots.length; i++)
        {
            if (path.startsWith(sAllRoots[i]))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Windows-only and FILE-type-only check on a stored entry with no local counterpart, called
     * from collectDeletedFiles. It returns true for a configured network root, or for a configured
     * removable drive outside the known roots, and warns in both the local and the server log. A
     * selected path that no longer exists is warned about but returns false, so it is still
     * recorded as deleted.
     */
    public final boolean shouldSkipEntry(BackupFileInfo fiEntry)
    {
        final String EMPTY_NETWORK_DRIVE_MSG_CODE = "BS_SKIPPING_EMPTY_NETWORK_DRIVE";
        final String EMPTY_REMOVABLE_DRIVE_MSG_CODE = "BS_SKIPPING_EMPTY_REMOVABLE_DRIVE";
        final String FILE_DOES_NOT_EXIST_MSG_CODE = "BS_FILE_DOES_NOT_EXIST";
        
        if (AppConfig.IS_WINDOWS)
        {
            String fiEntryPath = fiEntry.getComment();
            File fiEntryPathFile = new File(fiEntryPath);
            
            // Configured means selected, partial or filtered in the backup set; only configured
            // drives are skipped.
            boolean isConfigurated = source.isSelectedPath(fiEntryPath)
                    || source.isPartialPath(fiEntryPath)
                    || source.isFiltered(fiEntryPathFile);
                    
            if (source.getApplicationType().equals("FILE"))
            {
                // Empty network drive
                if (isNetworkRoot(fiEntry.getOwner()))
                {
                    if (isConfigurated)
                    {
                        // The warning and skippedNetworkPath are set only when neither the path
                        // nor its parent is exactly two backslashes; true is returned either way,
                        // and callers ignore true in those two cases.
                        if (!"\\\\".equals(fiEntryPath) && !"\\\\".equals(fiEntryPathFile.getParent()))
                        {
                            String m = res.formatMessage(EMPTY_NETWORK_DRIVE_MSG_CODE, fiEntry.getOwner());
                            event.fireLogWarnEvent(m);
                            event.fireLogServerWarnEvent(m);
                            skippedNetworkPath = fiEntryPath;
                        }
                        return true;
                    }
                    // An unconfigured network root is not skipped.
                    return false;
                }
                // Empty removable drive
                else if (isRemovableDriveType(fiEntry.getStatus()) && !startsWithKnownRoot(fiEntry.getOwner())
                        && isConfigurated)
                {
                    String m = res.formatMessage(EMPTY_REMOVABLE_DRIVE_MSG_CODE, fiEntry.getOwner());
                    event.fireLogWarnEvent(m);
                    event.fireLogServerWarnEvent(m);
                    return true;
                }
                else if (source.getSelectedPaths().contains(fiEntry.getOwner()))
                {
                    // The owner must be contained in the selected-path collection itself, not
                    // merely lie under one of its paths.
                    String m = res.formatMessage(FILE_DOES_NOT_EXIST_MSG_CODE, fiEntry.getOwner());
                    event.fireLogWarnEvent(m);
                    event.fireLogServerWarnEvent(m);
                    return false;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Sum of all eight counters, including unchanged files and both directory counters. Example: 3
     * new, 1 updated, 2 deleted, 1 moved, 0 unchanged, 0 permission, 1 deleted directory and 2 new
     * directories give 10.
     */
    public final int getTotalChangeCount()
    {
        return newFileCount + updatedFileCount + deletedFileCount
                + movedFileCount + unchangedFileCount + permissionUpdateCount + deletedDirCount + newDirCount;
    }
    
    public final long getTotalSize()
    {
    	return totalBytes;
    }
    
    /**
     * True for four specific application type strings; getApplicationType must not return null,
     * since equals is called on its result.
     */
    private final boolean isDatabaseSource()
    {
    	return source.getApplicationType().equals("Microsoft Exchange Server") || 
    			source.getApplicationType().equals("Microsoft SQL Server") || 
    			source.getApplicationType().equals("MySQL") ||
    			source.getApplicationType().equals("Oracle Database Server");
    }
    
    /**
     * On Windows the path must exactly equal one of RootPaths.getAllRoots, unlike the prefix test
     * in startsWithKnownRoot; elsewhere only "/" is a root.
     */
    public final boolean isRootPath(String path)
    {
        if (AppConfig.IS_WINDOWS)
        {
            String[] rootPaths = RootPaths.getAllRoots();
            for (int i = 0; i < rootPaths.length; i++)
            {
                if (path.equals(rootPaths[i]))
                    return true;
            }
            return false;
        }
        else
        {
            return "/".equals(path);
        }
    }

    /**
     * Compares the getType strings of a local entry and a stored entry. With a security descriptor
     * and "SD=" in both strings, an empty local part after "SD=" counts as equal, root paths
     * compare only the parts after "SD=", and other paths compare whole strings. Strings lacking
     * "SD=" also compare whole. Without a security descriptor, root paths always count as equal.
     */
    public final boolean isEqualPermission(BackupFileInfo fiLocalChild, BackupFileInfo fiRemoteChild)
    {
        if (hasSecurityDescriptor)
        {
            String localPermission = fiLocalChild.getType();
            String remotePermission = fiRemoteChild.getType();
            Logger.debug("isEqualPermission", localPermission + " and " + remotePermission);
            int localAttrStart = (localPermission.indexOf("ATTR=") + "ATTR=".length());
            int localAttrEnd = localPermission.indexOf("SD=");
            
            if (localAttrStart >= 0 && localAttrEnd >= 0)
            {
                // Example: "ATTR=1SD=xyz" keeps "xyz".
                localPermission = localPermission.substring(localAttrEnd + "SD=".length());
                int remoteAttrStart = (remotePermission.indexOf("ATTR=") + "ATTR=".length());
                int remoteAttrEnd = remotePermission.indexOf("SD=");
                if (remoteAttrStart >= 0 && remoteAttrEnd >= 0)
                {
                    remotePermission = remotePermission.substring(remoteAttrEnd + "SD=".length());
                }
                else
                {
                    return fiRemoteChild.getType().equals(fiLocalChild.getType()); 
                }
            }
            else
            {
                return fiRemoteChild.getType().equals(fiLocalChild.getType()); 
            }
            
            // An empty local part after "SD=" returns true before the root test, whatever the
            // remote string holds.
            if ("".equals(localPermission))
            {
                return true;
            }
            else
            {
                // Root paths compare only the part after "SD="
                if (isRootPath(fiLocalChild.getOwner()))
                {
                    return localPermission.equals(remotePermission);
                }
                else
                    return fiRemoteChild.getType().equals(fiLocalChild.getType());
            }
        }
        else
        {
            if (isRootPath(fiLocalChild.getOwner()))
            {
                return true;
            }
            else
            {
                Logger.debug("isEqualPermission", " fiRemoteChild.getFilePermission(): "
                    + fiRemoteChild.getType() + " fiLocalChild.getFilePermission(): "
                    + fiLocalChild.getType());
                return fiRemoteChild.getType().equals(fiLocalChild.getType());
            }
        }
    }
    
    
    /**
     * Compares the getDuration values of the two entries, and a stored value of 0 matches
     * anything: local 500 with stored 0 gives true, while local 500 with stored 400 gives false.
     */
    protected boolean isSameSize(BackupFileInfo oLocalFile, BackupFileInfo oStoredFile)
    {
        long local_size = oLocalFile.getDuration();
        long remote_size = oStoredFile.getDuration();
        Logger.debug("[Checking]", "local Size " + local_size + " Remote size " + remote_size);
        if (remote_size == 0L)
            return true;
        if (local_size == remote_size)
            return true;
        else
            return false;
    }
    
    
    /**
     * Returns false here. When an override returns true, collectDeletedFiles leaves that file or
     * directory out of the deleted list, and for a file it also logs the owner.
     */
    protected boolean isBackupFileMissing(BackupFileInfo boFileInfo)
    {
        return false;
    }

    
    /**
     * Exact equality. When the match fails, collectNewFiles applies its one-hour allowance for
     * network paths after this check.
     */
    protected boolean isSameTimestamp(long local_last_modified, long remote_last_modified)
    {
        return local_last_modified == remote_last_modified;
    }
    
}
