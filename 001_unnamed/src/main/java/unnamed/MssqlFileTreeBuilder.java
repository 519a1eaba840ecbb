/*
 * Builds the same kind of backup entry tree as FileTreeBuilder but places everything under a node
 * named Microsoft SQL Server beneath ROOT, and holds back most files when the profile's MSSQL
 * option is off. buildMssqlTree scans the set's folder once, records it as the base path, fills
 * the SQL Server builder recursively and returns the ROOT builder above it. Exceptions from the
 * walk reach the caller instead of being logged, while the listener is still removed in finally.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import static unnamed.FileUtil.normalizePath;

public class MssqlFileTreeBuilder extends ConfigItem
{
    private static ObcRes messages = AppContext.getResources();

    private BackupFileTracker fileScanner = new BackupFileTracker();
    private String basePath;
    private AppContext context;

    public MssqlFileTreeBuilder(RecordStore tree, AppContext context)
    {
        this(tree, "", context);
    }

    public MssqlFileTreeBuilder(RecordStore tree, String name, AppContext context)
    {
        super(tree, name);
        this.context = context;
    }

    public final MssqlFileTreeBuilder buildMssqlTree(BackupSet set, BackupSetEvent event, long targetDate)
            throws IOException
    {

        aborted = false;
        event.addListener(listener);
        try
        {

            MssqlFileTreeBuilder rootBuilder = new MssqlFileTreeBuilder(getParent(), "ROOT", context);

            MssqlFileTreeBuilder sqlRootBuilder =
                new MssqlFileTreeBuilder(getParent(), "Microsoft SQL Server", context);

            // ROOT receives the SQL Server builder first; the walk then fills the SQL Server
            // builder, and ROOT is what the caller gets back.
            rootBuilder.copyFrom(sqlRootBuilder);

            File root = new File(set.getDestinationDir(), set.getBackupSetId());

            fileScanner.scan(root, targetDate, true);

            basePath = root.getAbsolutePath();

            addEntries(root, sqlRootBuilder, set, event, targetDate);

            return rootBuilder;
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

        // Existence is checked before type here; read access is checked below only for
        // directories, and for files inside addFile.
        if (!root.exists())
        {
            String message = messages.formatMessage("BS_FILE_DOES_NOT_EXIST", rootName);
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

            if (!root.canRead())
            {
                String message = messages.formatMessage("BS_ACCESS_DENIED", root.getAbsolutePath());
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

                    addEntries(file, rootBuilder, set, event, targetDate);
                }
                else if (file.isDirectory())
                {

                    String absolutePath = file.getAbsolutePath();

                    String relativePath = absolutePath.substring(basePath.length() + 1);
                    // Example: base /dest/SET1 and directory /dest/SET1/db give Microsoft SQL
                    // Server/db, joined with the platform separator, before normalizing.
                    relativePath = "Microsoft SQL Server" + File.separator + relativePath;
                    relativePath = normalizePath(relativePath);

                    MssqlFileTreeBuilder subBuilder = new MssqlFileTreeBuilder(getParent(), relativePath, context);

                    rootBuilder.copyFrom(subBuilder);

                    // Recursion stays on this builder, so basePath and fileScanner remain those of
                    // the scanned root at every depth.
                    addEntries(file, subBuilder, set, event, targetDate);
                }
            }

            return;
        }
    }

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
            event.fireLogWarnEvent("File expected");
        }

        if (!file.canRead())
        {
            // Access denied is sent only to the local log here, not to the server.
            event.fireLogWarnEvent(messages.formatMessage("BS_ACCESS_DENIED", path));
            return;
        }

        String relativePath = path.substring(basePath.length() + 1);
        relativePath = "Microsoft SQL Server" + File.separator + relativePath;

        // The name test uses indexOf, so any name containing master passes, for example master.mdf
        // or mymaster.bak; because it comes after the read check, an unreadable file is reported
        // as access denied instead.
        if (!context.getProfile().isMssqlEnabled() && file.getName().indexOf("master") == -1)
        { // Without MSSQL enabled, only files named "master" are added
            event.fireLogWarnEvent(messages.formatMessage("BS_MSSQL_NOT_ENABLED", path));
            return;
        }

        // The path here already carries the prefix: for example db/data.mdf becomes Microsoft SQL
        // Server/db/data.mdf.
        FileItem2 config = new FileItem2(file, relativePath);

        rootBuilder.writeTo(config);
    }
}
