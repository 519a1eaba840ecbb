package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Read-only, paged tree over a WAD backup set.
 */
public class WadTreeModel extends tr
{
    public WadTreeModel(BackupSetRef info)
    {
        // The jobs are the backup folders of this copy, not a local copy the set's settings name.
        localCopyEnabled = false;
        loadBackupSet(info);
    }

    protected final PathSet createSession(AppContext appContext, BackupSetRef backupSet)
    {
        return new RestoreJob(appContext, backupSet);
    }

    public final RestoreJob getWadNode()
    {
        // Returns null until a set is loaded.
        return session instanceof RestoreJob ? (RestoreJob) session : null;
    }

    protected final Collection loadJobs()
    {
        return BackupRestoreUtil.listBackupDirs((RestoreJob)session);
    }

    protected final int queryPage(List parentNodes, String userName, String userNode, int linesPerPage, int startLine, String search)
    {
        return BackupRestoreUtil.listPitEntries((RestoreJob) session, parentNodes, userName, userNode, linesPerPage, startLine, search);
    }
}
