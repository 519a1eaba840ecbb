/*
 * Builds a tree of entries that mirrors what MSExchangeMessageBackupManager lists, limited to
 * paths the backup set marks as selected or partial. buildTree creates a ROOT node and walks the
 * listing from the empty path with listNodes. listNodes recurses into each folder and turns each
 * mail node into an ExchangeMailEntry attached to its parent. The inherited aborted flag, checked
 * at each level and for each mail item, stops the walk early. The inherited listener is registered
 * on the event only while buildTree runs.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$ExMessageMailNode;
import com.ixdaria.afc.microsoft.ExMessageNodes$ExMessageNode;
import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.util.Iterator;

public class ExchangeNodeTree extends ConfigItem
{
    /**
     * One resource bundle, shared by all instances, formats the status messages.
     */
    private static ObcRes res = AppContext.getResources();

    private AppContext context;
    private MSExchangeMessageBackupManager backupManager;
    private static int instanceCount = 0;

    public ExchangeNodeTree(RecordStore recordStore, AppContext appContext) throws MSExMessageExpt,
            MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
        this(recordStore, "", appContext);
    }

    public ExchangeNodeTree(RecordStore recordStore, String rootName, AppContext appContext) throws MSExMessageExpt,
            MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
        super(recordStore, rootName);
        this.context = appContext;

        this.backupManager = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent());
    }

    public final ConfigItem buildTree(BackupSet backupSet, BackupSetEvent event) throws MSExMessageExpt,
            MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
        // Resetting aborted lets a tree be rebuilt after an earlier walk was aborted.
        this.aborted = false;
        event.addListener(this.listener);

        ExchangeNodeTree exchangeTree = null;

        try
        {
            exchangeTree = new ExchangeNodeTree(getParent(), "ROOT", this.context);
            listNodes("", exchangeTree, backupSet, event);
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            // The listener is removed on success and on failure alike.
            event.removeListener(this.listener);
        }

        return exchangeTree;
    }

    private final void listNodes(String parentPath, FileEntry fileEntry, BackupSet backupSet, BackupSetEvent event)
    {
        if (this.aborted)
        {
            return;
        }

        try
        {
            // list the child nodes of parentPath
            Iterator it = backupManager.list(parentPath).iterator();
            while (it.hasNext())
            {
                ExMessageNodes$Node node = (ExMessageNodes$Node) it.next();
                String path = node.getPath();
                String mailboxName = node.getType();
                // Every listed node, selected or not, updates the main window status with its
                // path.
                event.fireShowMainWindowStatus(res.formatMessage("BS_LOCAL_BROWSING_DIR", path));
                boolean select = backupSet.isSelectedPath(path);
                boolean partial = backupSet.isPartialPath(path);

                // Nodes that are neither selected nor partial are dropped along with everything
                // beneath them, since their children are never listed.
                if (select || partial)
                {
                    if (node.isDir())
                    {
                        if ("".equals(path))
                        {
                            // folders with an empty path are skipped
                        }
                        else
                        {
                            FileEntry folderEntry = new ExchangeNodeTree(getParent(), path, context);
                            // The node's type value, not its path, becomes the new folder entry's
                            // path, while the node path is what the recursion lists next.
                            folderEntry.setPath(mailboxName);
                            fileEntry.copyFrom(folderEntry);
                            // execute listNodes for the current node path.
                            listNodes(path, folderEntry, backupSet, event);
                        }
                    }
                    else
                    {
                        // Mail nodes are added with their stream size fetched from the manager;
                        // other leaf node types, including a plain ExMessageNode, add nothing.
                        if (node instanceof ExMessageNodes$ExMessageMailNode)
                        {
                            ExMessageNodes$ExMessageMailNode mailNode = (ExMessageNodes$ExMessageMailNode) node;
                            String path2 = mailNode.getPath();
                            long streamSize = this.backupManager.getExStreamSize(path2);
                            addMailNode(mailNode, streamSize, fileEntry);
                        }
                        else {
                            if (node instanceof ExMessageNodes$ExMessageNode)
                            {
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // An exception stops the remaining siblings at this level only, because the caller's
            // own loop one level up continues with its next node. Only the message is logged.
            event.fireLogErrorEvent(ex.getMessage());
        }
    }

    private final void addMailNode(ExMessageNodes$ExMessageMailNode node, long streamSize, FileEntry fileEntry) throws IOException
    {
        if (this.aborted)
        {
            return;
        }

        // Copies the mail node's header fields and the stream size into a new ExchangeMailEntry
        // and hands it to the parent entry through writeTo.
        String path = node.getPath();
        String id = node.getId();
        String from = node.getFrom();
        String to = node.getTo();
        String subject = node.getSubject();
        String receivedDate = node.getReceivedDate();
        String sentDate = node.getSentDate();
        boolean isDir = node.isDir();
        String mailboxName = node.getType();

        ExchangeMailEntry child = new ExchangeMailEntry(path, isDir, id, from, to, subject, receivedDate, sentDate, streamSize, mailboxName);
        fileEntry.writeTo(child);
    }
}
