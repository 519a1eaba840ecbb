package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Read-only, paged tree over a WAD backup set.
 */
public class WadTreeModel extends ExpandableTree
{
    public WadTreeModel(BackupSetInfo info)
    {
        // enabled is set before loadBackupSet, so loading runs with the tree disabled.
        enabled = false;
        loadBackupSet(info);
    }

    protected final PathSet createSession(AppContext appContext, BackupSetInfo backupSet)
    {
        return new WadNode(appContext, backupSet);
    }

    public final WadNode getWadNode()
    {
        // Returns null when the root is not a WadNode.
        return root instanceof WadNode ? (WadNode) root : null;
    }

    protected final Collection loadJobs()
    {
        return BackupRestoreUtil.listBackupDirs((WadNode)root);
    }

    protected final int queryPage(List parentNodes, String userName, String userNode, int linesPerPage, int startLine, String search)
    {
        return BackupRestoreUtil.listPitEntries((WadNode) root, parentNodes, userName, userNode, linesPerPage, startLine, search);
    }
}
