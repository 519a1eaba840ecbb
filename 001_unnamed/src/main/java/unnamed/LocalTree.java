package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * LocalTree is the tree of the local files of a backup set
 *
 */
public class LocalTree extends ConfigItem
{
    private static ObcRes messages = AppContext.getObcRes();
    private String rootPath;
    private AppContext appContext ;
    private BackupFileTracker timedFolders = new BackupFileTracker();

    /**
     * Auxiliary constructor. Makes a tree node with an empty name.
     *
     * @param store Configuration RecordStore to store other list
     */
    public LocalTree(RecordStore store, AppContext appContext)
    {
        this(store, "", appContext);
    }

    /**
     * Makes a tree node with the given name.
     *
     * @param store          Configuration RecordStore to store other list
     * @param name           name of the node
     * @param appContext     AppContext
     */
    public LocalTree(RecordStore store, String name, AppContext appContext)
    {
        super(store, name);
        this.appContext = appContext;
    }

    /**
	 * Builds Local Tree , adding all files and directories
	 * to the tree.
	 *
	 * @param backupSet    The backupSet of which local Tree is built from
	 * @param event        The event to dispatch backup events to
	 * @param rollForward  The time used to select the timed folders
	 * @return fileTree    the local file Tree
	 *
	 */
    public final LocalTree buildLocalTree(BackupSet backupSet, BackupSetEvent event, long rollForward) throws IOException
    {
    	// Clears any earlier interrupt so the tree can be rebuilt; the listener added next may set
    	// it while scanning.
    	aborted = false;

    	event.addListener(listener);
    	try
    	{
			LocalTree localTree = new LocalTree(getParent(),"ROOT",appContext);
    		File local = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

			Logger.debug("LocalTree", local.getAbsolutePath());
			// Loads timed folders from the journal directory, selected by rollForward.
			timedFolders.load(local, rollForward, true);

			Logger.debug("rollForward", Long.toString(rollForward));
			rootPath = local.getAbsolutePath();
			scanDirectory(local, localTree, backupSet, event, rollForward);
	        return localTree;
    	}
    	finally
    	{
    		event.removeListener(listener);
    	}
    }

    /**
     * Adds all files under directory to tree.
     * If file is a directory, then recursively add all files in the directory.
     *
     * @param directory       The directory object to scan to get all file & directory
     * @param parentTree      The parentTree to add file to
     * @param backupSet       The backupset object contain the filelist to add into tree
     * @param event           The event to dispatch backup event to
     */
	private final void scanDirectory(File directory, FileEntry parentTree, BackupSet backupSet, BackupSetEvent event, long rollForward) throws IOException
	{
		// Checked on every recursion level, so an interrupt stops the scan without unwinding by
		// exception.
		if (aborted)
			return;

        String fullPath = directory.getAbsolutePath();

        Logger.debug("LocalTree", fullPath);

        // An unreadable entry is logged locally and to the server, then skipped, not failed.
        if (!directory.canRead())
        {
			String msg = messages.formatMessage("BS_ACCESS_DENIED", directory.getAbsolutePath());
            event.fireLogWarnEvent(msg);
            event.fireLogServerWarnEvent(msg);
            return;
        }

        if (directory.isFile())
        {
			    Logger.debug("Add file", directory.getAbsolutePath()+" is File");
                addFile(directory, parentTree, backupSet, event);
        }
        else if (directory.isDirectory())
        {   Logger.debug("FileTree", directory.getAbsolutePath()+" is Dir");
            // Reached only after isDirectory() was true, so this branch reports a directory that
            // disappeared between the two checks.
            if (!directory.exists())
            {
             	String msg = messages.formatMessage("BS_FILE_DOES_NOT_EXIST", fullPath);
            	event.fireLogWarnEvent(msg);
            	event.fireLogServerWarnEvent(msg);
            	return;
            }

			Collection c = timedFolders.listEntries(directory, rollForward);
			Logger.debug("List",  directory.getAbsolutePath() );
			Logger.debug( directory.getAbsolutePath(), Integer.toString(c.size()));
		   	for(Iterator ct= c.iterator(); ct.hasNext();) {
			   BackupFileEntry fileEntry = (BackupFileEntry)ct.next();
			   File folder = fileEntry.getFile();
			   Logger.debug("TimedFolder", folder.getAbsolutePath());
			   if (folder.isFile())
			   {
					// Files go through scanDirectory too, so the read check runs before addFile.
					scanDirectory(folder,parentTree,backupSet,event,rollForward);
			   }
			   else if(folder.isDirectory())
			   {
					// Paths are relative to rootPath; the +1 skips the separator, so root "/a" and
					// folder "/a/b" give "b" before toOriginalPath.
					String relativeFolderPath = toOriginalPath(folder.getAbsolutePath().substring(rootPath.length()+1));
					LocalTree newLocal = new LocalTree(getParent(),relativeFolderPath ,appContext);
					Logger.debug("Add dir", folder.getAbsolutePath());
					parentTree.copyFrom(newLocal);
					scanDirectory(folder,newLocal,backupSet,event,rollForward);
			   }
			}
        }
	}

       /**
     * Adds the file to the local tree.
     */
	private final void addFile(File addFile, FileEntry parentTree, BackupSet backupSet, BackupSetEvent event) throws IOException
    {
		if (aborted)
			return;

		String abPath = addFile.getAbsolutePath();
		String timedFilePath = timedFolders.getEntry(abPath).getPath();
		Logger.debug("TimedFolder.FileView ",timedFilePath);

		// Only a warning; the file is still read-checked and added.
		if (!addFile.exists() || !addFile.isFile())
		{
			event.fireLogWarnEvent("File expected");
		}

		if (!addFile.canRead())
		{
			event.fireLogWarnEvent(messages.formatMessage("BS_ACCESS_DENIED", timedFilePath));
			event.fireLogServerWarnEvent(messages.formatMessage("BS_ACCESS_DENIED", timedFilePath));
			return;
		}
		// Assumes timedFilePath starts with rootPath plus a separator; a shorter path throws
		// StringIndexOutOfBoundsException.
		String relativeFilePath = toOriginalPath(timedFilePath.substring(rootPath.length()+1));
		Logger.debug("revert2OriginalPath ",relativeFilePath);
	    parentTree.writeTo(new FileItem2(addFile, relativeFilePath,ExchangeBackupHelper.isExchange2007?"2007":""));

    }

	/**
	 * The path as Exchange names it: ExchangeBackupHelper wrote each character it does not keep as
	 * %uXXXX in the spooled file's path.
	 */
	private final String toOriginalPath(String path)
	{
		StringBuffer original = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++)
		{
			if (path.startsWith("%u", i) && i + 6 <= path.length())
			{
				original.append((char) Integer.parseInt(path.substring(i + 2, i + 6), 16));
				i += 5;
			}
			else
			{
				original.append(path.charAt(i));
			}
		}
		return original.toString();
	}

	// The store's steps under the names the Exchange upload (ExchangeBackupJob) gives them.

	public final void openIndex() throws EOFException
	{
		load();
	}

	public final void closeIndex()
	{
		finish();
	}

	public final void releaseIndex()
	{
		release();
	}
}
