/*
 * Builds an in-memory tree of backup entries from a backup set's destination folder as it stood at
 * a given time. buildTree scans the set's folder once through the BackupFileTracker, records its
 * absolute path as the base, then walks it recursively. Each directory gets its own builder named
 * by its normalized relative path, and each readable file becomes a FileItem2 written into the
 * builder of its directory. Problems with single entries become warnings on the event and the walk
 * goes on; the inherited aborted flag, cleared at the start, ends the walk at the next entry.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import static unnamed.FileUtil.normalizePath;

public class FileTreeBuilder extends ConfigItem
{
    /**
     * One resource bundle, shared by all builders, used to format warnings and errors by message
     * key.
     */
    private static ObcRes messages = AppContext.getResources();

    /**
     * Filled once per buildTree call; addEntries lists entries from it by directory and addFile
     * looks them up by absolute path.
     */
    private BackupFileTracker fileScanner = new BackupFileTracker();
    /**
     * Absolute path of the scanned folder; every relative path is made by cutting this plus one
     * separator off the front, so it must be set before the walk starts.
     */
    private String basePath;
    private AppContext context;

    public FileTreeBuilder(RecordStore tree, AppContext context)
    {
        this(tree, "", context);
    }

    public FileTreeBuilder(RecordStore tree, String name, AppContext context)
    {
        super(tree, name);
        this.context = context;
    }

    public final FileTreeBuilder buildTree(BackupSet set, BackupSetEvent event, long targetDate)
    {

        aborted = false;
        // The inherited listener is registered only for the walk; the finally block removes it on
        // both the normal and the error return.
        event.addListener(listener);
        try
        {

            FileTreeBuilder rootBuilder = new FileTreeBuilder(getParent(), "ROOT", context);

            File root = new File(set.getDestinationDir(), set.getBackupSetId());

            fileScanner.scan(root, targetDate, true);

            basePath = root.getAbsolutePath();

            // The walk runs on this builder, so its basePath and scanner serve every level; the
            // new builders only receive entries.
            addEntries(root, rootBuilder, set, event, targetDate);
            return rootBuilder;
        }
        catch (Exception e)
        {
            // Any failure, including an IOException from the walk, is logged as an error and the
            // caller gets null instead of a tree.
            event.fireLogErrorEvent(messages.formatError(e.getMessage()));
            return null;
        }
        finally
        {
            event.removeListener(listener);
        }
    }

    private void addEntries(File root, FileEntry rootBuilder, BackupSet set, BackupSetEvent event,
                            long targetDate)
            throws IOException
    {

        if (aborted)
        {
            return;
        }

        String rootName = root.getAbsolutePath();

        if (!root.canRead())
        {
            String message = messages.formatMessage("BS_ACCESS_DENIED", root.getAbsolutePath());
            event.fireLogWarnEvent(message);
            event.fireLogServerWarnEvent(message);
            return;
        }

        if (root.isFile())
        {

            addFile(root, rootBuilder, set, event);
        }
        else if (root.isDirectory())
        {

            if (!root.exists())
            {
                String message = messages.formatMessage("BS_FILE_DOES_NOT_EXIST", rootName);
                event.fireLogWarnEvent(message);
                event.fireLogServerWarnEvent(message);
                return;
            }

            // Add all entries in the list to the tree.
            Collection entries = fileScanner.listEntries(root, targetDate);

            for (Iterator i = entries.iterator(); i.hasNext(); )
            {
                BackupFileEntry entry = (BackupFileEntry) i.next();

                File file = entry.getFile();

                if (file.isFile())
                {

                    // A file goes back through addEntries so it passes the same abort and read
                    // checks before reaching addFile.
                    addEntries(file, rootBuilder, set, event, targetDate);
                }
                else if (file.isDirectory())
                {

                    String absolutePath = file.getAbsolutePath();
                    // Example: base /dest/SET1 and directory /dest/SET1/docs/old give docs/old.
                    String relativePath = absolutePath.substring(basePath.length() + 1);

                    relativePath = normalizePath(relativePath);

                    FileTreeBuilder subBuilder = new FileTreeBuilder(getParent(), relativePath,
                                                                     context);
                    // The child builder is handed to the current builder before it is filled; the
                    // recursion below then fills it with the directory's contents.
                    rootBuilder.copyFrom(subBuilder);
                    addEntries(file, subBuilder, set, event, targetDate);
                }
            }

            return;
        }
    }

    /**
     * Adds one readable file as a FileItem2 keyed by its normalized relative path. An unreadable
     * file is warned about both locally and to the server.
     */
    private void addFile(File file, FileEntry rootBuilder, BackupSet set, BackupSetEvent event)
            throws IOException
    {

        if (aborted)
        {
            return;
        }

        String absolutePath = file.getAbsolutePath();

        BackupFileEntry entry = fileScanner.getEntry(absolutePath);

        String path = entry.getPath();

        if (!file.exists() || !file.isFile())
        {
            // This warning does not stop the file; only the read check below ends processing
            // early.
            event.fireLogWarnEvent("File expected");
        }

        if (!file.canRead())
        {
            event.fireLogWarnEvent(messages.formatMessage("BS_ACCESS_DENIED", path));
            event.fireLogServerWarnEvent(messages.formatMessage("BS_ACCESS_DENIED", path));
            return;
        }

        // Same base stripping as for directories, applied to the scanner entry's path rather than
        // the File: /dest/SET1/docs/a.txt becomes docs/a.txt.
        String relativePath = path.substring(basePath.length() + 1);

        relativePath = normalizePath(relativePath);

        FileItem2 config = new FileItem2(file, relativePath);

        rootBuilder.writeTo(config);
    }

    /**
     * The store's steps under the names the MySQL and System State uploads use: opened empty
     * before the scan, given up at the end.
     */
    public final void reset() throws EOFException
    {
        load();
    }

    public final void initialize() throws EOFException
    {
        load();
    }

    public final void dispose()
    {
        release();
    }
}
