/*
 * Builds a tree of MAPI mail folders and messages for a backup set and writes one entry for each
 * folder or message it keeps into a FileEntry. buildTree creates a ROOT node and walks the store
 * from the empty path. addNodes lists each path through the backup manager, shows a browsing
 * status, and skips nodes that are neither selected nor partial. For each folder it keeps, it
 * writes an entry and recurses; for each mail node it writes an entry with the message's header
 * fields. A MAPI failure refreshes the session and lists the same path again, up to three restarts
 * per instance; other failures become error events, and the inherited aborted flag stops the walk
 * at each level.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPIMailNode;
import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.util.Iterator;

public class MAPIMailTree extends ConfigItem
{
    private AppContext context;
    private static ObcRes res = AppContext.getObcRes();
    private MAPIExMessageBackupManager backupManager;
    private static int instanceCount = 0;
    /**
     * Counts session restarts over the whole walk, not per path, and is reset only once the limit
     * is hit, so restarts that later succeed still use up the three allowed.
     */
    private int restartCount = 0;

    public MAPIMailTree(RecordStore recordStore, AppContext appContext, MAPIExMessageBackupManager manager)
    {
        this(recordStore, "", appContext, manager);
    }

    public MAPIMailTree(RecordStore recordStore, String path, AppContext appContext, MAPIExMessageBackupManager manager)
    {
        super(recordStore, path);
        this.context = appContext;
        this.backupManager = manager;
    }

    public final ConfigItem buildTree(BackupSet backupSet, BackupSetEvent event)
    {
    	// Clears the abort flag so that a tree can be built again after an earlier abort; the
    	// listener is attached only for the walk and removed in finally, even when the walk
    	// throws.
    	this.aborted = false;
        event.addListener(this.listener);
        try {
            // The root is built over the store that getParent returns, with path ROOT, and entries
            // for the top-level nodes are written into it.
            MAPIMailTree root = new MAPIMailTree(getParent(), "ROOT", this.context, this.backupManager);
            addNodes("", root, backupSet, event);
            return root;
        } finally {
        	event.removeListener(this.listener);
        }
    }

    private final void addNodes(String path, FileEntry parent, BackupSet backupSet, BackupSetEvent event) {
    	if ( this.aborted )
    		return;

        try
        {
            // A MAPI error partway through the iteration lists the whole path again, so entries
            // already written for this path can be written a second time.
            Iterator iterator = this.backupManager.list(path).iterator();

            while (iterator.hasNext()) {
                MAPINodes$MAPINode node = (MAPINodes$MAPINode)iterator.next();

                String nodePath = node.getPath();
                String nodeType = node.getType();

                // The status shows the display path, and for a mail node the subject is added to
                // it.
                String status = res.pD("BS_LOCAL_BROWSING_DIR", MAPINodes.getDisplayPath(nodePath));

                if ((node instanceof MAPINodes$MAPIMailNode)) {
                    MAPINodes$MAPIMailNode mailNode = (MAPINodes$MAPIMailNode)node;
                    status = res.pD("BS_LOCAL_BROWSING_DIR", MAPINodes.getDisplayPath(nodePath, mailNode.getSubject()));
                }

                event.fireShowMainWindowStatus(status);

                // both checks are always evaluated
                boolean selected = backupSet.isSelectedPath(nodePath);
                boolean partial = backupSet.isPartialPath(nodePath);
                // Either flag keeps the node; a node with neither is skipped, and for a folder its
                // whole subtree is skipped with it.
                boolean included = selected || partial;

                if (!included) {
                	continue;
                }

                if (node.isDir()) {
                    // A folder with the empty path is skipped because recursing on it would list
                    // the root again.
                    if ("".equals(nodePath))
                    	continue;

                    // The folder's own entry goes into the given parent, while its children are
                    // written into the new subtree.
                    MAPIMailTree subTree = new MAPIMailTree(getParent(), nodePath, this.context, this.backupManager);
                    subTree.setPath(nodeType);
                    addNode(node, parent);
                    addNodes(nodePath, subTree, backupSet, event);
                } else {
                    // A non-folder node that is not a mail node is dropped without writing an
                    // entry.
                    if (!(node instanceof MAPINodes$MAPIMailNode))
                    	continue;

                    MAPINodes$MAPIMailNode mailNode = (MAPINodes$MAPIMailNode)node;

                    addMailNode(mailNode, mailNode.getSize(), parent);
                }
            }
        } catch (MSExMessageExpt expt){
        	// While fewer than three restarts have been used, the session is refreshed and this
        	// path is listed again; an interrupt during the refresh is rethrown unchecked.
        	if (this.restartCount < 3)
            {
                Logger.log("MAPIMailTreeLocal", "Restart MAPI Session");
                try {
                    this.backupManager.refreshSession();
                } catch (InterruptedException ie) {
                    throw MAPIMailTree.<RuntimeException>sneakyThrow(ie);
                }
                this.restartCount += 1;
                addNodes(path, parent, backupSet, event);
            }
            else
            {
                this.restartCount = 0;
                // Once three restarts are used up, the counter is reset and the message is
                // rethrown as a plain Exception; a calling addNodes logs it in its generic catch,
                // and at the top level it leaves buildTree.
                throw MAPIMailTree.<RuntimeException>sneakyThrow(new Exception(expt.getMessage()));
            }
        } catch (Exception ex){
        	// Any other exception, including an IOException from writing an entry, is reported as
        	// an error event and ends the listing of this path only.
        	event.fireLogErrorEvent(ex.getMessage());
        }
    }

    private final void addMailNode(MAPINodes$MAPIMailNode mailNode, long size, FileEntry parent) throws IOException {
    	if (this.aborted)
    		return;

    	// Every header field of the mail node goes into the entry; the size comes from the
    	// parameter, which the caller fills with the node's own size.
    	String path = mailNode.getPath();
        String entryID = mailNode.getEntryID();
        String from = mailNode.getFrom();
        String to = mailNode.getTo();
        String subject = mailNode.getSubject();
        long recDate = mailNode.getRecDate();
        long sendDate = mailNode.getSendDate();
        boolean isDir = mailNode.isDir();
        String type = mailNode.getType();
        String displayName = mailNode.getDisplayName();
        long lastMod = mailNode.getLastModified();

        MAPINodeEntry entry = new MAPINodeEntry(path, isDir, entryID, from, to, subject, recDate, sendDate, size, type, displayName, lastMod);
        parent.writeTo(entry);
    }

    public final void addNode(MAPINodes$MAPINode node, FileEntry parent) throws IOException {
    	if (this.aborted)
    		return;

    	// Writes a folder-style entry: only the path, entry ID, directory flag, type and display
    	// name come from the node, and size, dates and header strings are left zero or empty.
    	String path = node.getPath();
        String entryID = node.getEntryID();
        boolean isDir = node.isDir();
        String type = node.getType();
        String displayName = node.getDisplayName();

        long size = 0L;
        String from = "";
        String to = "";
        String subject = "";
        long recDate = 0L;
        long sendDate = 0L;
        long lastMod = 0L;
        MAPINodeEntry entry = new MAPINodeEntry(path, isDir, entryID, from, to, subject, recDate, sendDate, size, type, displayName, lastMod);

        parent.writeTo(entry);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception passes through unchanged;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
