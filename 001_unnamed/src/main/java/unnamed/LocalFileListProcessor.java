/*
 * Compares a local file tree against a second tree and builds the new, deleted, moved and
 * unchanged lists under fixed local file names. It logs a progress message after each pass and
 * then the count for each kind of change. Sizes are not compared for zipped trees or when the
 * transfer settings disable the check, and timestamps less than a second apart count as equal.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;

public class LocalFileListProcessor extends ChangeFileGenerator {
    private ObcRes res2;
    private BackupSetEvent backupSetEvent;
    private boolean isNewOnly;
    private boolean useRemoteFlag;

    public LocalFileListProcessor(BackupSet backupset, BackupSetEvent backupsetevent, boolean isnewonly) throws BackupException3 {
        super(backupset, backupsetevent);
        res2 = AppContext.Ax();
        useRemoteFlag = false;
        backupSetEvent = backupsetevent;
        isNewOnly = isnewonly;
    }

    @Override
    public final void generateChangeFile(FileEntry fileentry, FileEntry fileentry1) throws IOException {
        // The first entry must be a FileTreeLocalBackup or this cast throws; its zipped flag
        // decides whether isSameSize compares sizes at all.
        useRemoteFlag = ((FileTreeLocalBackup) fileentry).zipped;

        // Unchanged files are recorded only while the passes run; the flag is cleared before the
        // cancel check, so it is reset whether or not the totals are logged.
        setUnchangedEnabled(true);
        collectNewFiles(fileentry, fileentry1, isNewOnly);
        backupSetEvent.fireLogInfoEvent(res2.getMessage("BS_EXTRA_LOCAL_GOT_NEW_FILES_LIST"));

        backupSetEvent.fireLogInfoEvent(res2.getMessage("BS_EXTRA_LOCAL_GOT_UPDATED_FILES_LIST"));
        collectDeletedFiles(fileentry, fileentry1);
        backupSetEvent.fireLogInfoEvent(res2.getMessage("BS_EXTRA_LOCAL_GOT_DELETED_FILES_LIST"));
        matchMovedFilesByContent();
        backupSetEvent.fireLogInfoEvent(res2.getMessage("BS_EXTRA_LOCAL_GOT_MOVED_FILES_LIST"));

        setUnchangedEnabled(false);

        // A cancelled run keeps whatever lists were built but skips logging the totals.
        if (isCancelled()) {
            return;
        }

        String message = res2.formatMessage("BS_EXTRA_LOCAL_NEW_FILE_TOTAL", new Integer(getNewFileCount()));
        backupSetEvent.fireLogInfoEvent(message);
        message = res2.formatMessage("BS_EXTRA_LOCAL_UPDATED_FILE_TOTAL", new Integer(getUpdatedFileCount()));
        backupSetEvent.fireLogInfoEvent(message);
        message = res2.formatMessage("BS_EXTRA_LOCAL_UPDATED_FILE_PERMISSION_TOTAL", new Integer(getPermissionUpdateCount()));
        backupSetEvent.fireLogInfoEvent(message);
        message = res2.formatMessage("BS_EXTRA_LOCAL_DELETED_FILE_TOTAL", new Integer(getDeletedFileCount()));
        backupSetEvent.fireLogInfoEvent(message);
        message = res2.formatMessage("BS_EXTRA_LOCAL_MOVED_FILE_TOTAL", new Integer(getMovedFileCount()));
        backupSetEvent.fireLogInfoEvent(message);
    }

    @Override
    public final String getNewFileListName() {
        return "NewFileListLocal";
    }

    @Override
    public final String getUpdatedFileListName() {
        return "UpdatedFileListLocal";
    }

    @Override
    public final String getDeletedFileListName() {
        return "DeletedFileListLocal";
    }

    @Override
    public final String getMovedFileListName() {
        return "MovedFileListLocal";
    }

    @Override
    public final String getUnchangedFileListName() {

        return "UnchangedFileListLocal";
    }

    @Override
    protected final boolean isSameSize(BackupFileInfo iteminfo, BackupFileInfo iteminfo1) {
        if (!useRemoteFlag && !source.getTransferSettings().isSizeCheckDisabled()) {
            long localSize = iteminfo.getDuration();
            long remoteSize = iteminfo1.getDuration();
            Logger.debug("[Checking]", new StringBuffer().append("local Size ").append(localSize).append(" Remote size ").append(remoteSize).toString());
            // A remote size of zero counts as a match, so local 4096 against remote 0 is the same,
            // while 4096 against 4100 is not.
            if (remoteSize == 0L) {
                return true;
            } else {
                return localSize == remoteSize;
            }
        } else {
            return true;
        }
    }

    @Override
    protected final boolean isSameTimestamp(long l, long l1) {
        // Strictly under 1000 ms: 5000 against 5999 is the same time, 5000 against 6000 is not,
        // and the argument order does not matter.
        return Math.abs(l - l1) < 1000L;
    }
}
