/*
 * Loads the backup set's remote file list into the owner's remote tree, retrying on failure. Each
 * attempt reads the id and password from the server config and opens a GetFileListTask stream for
 * the set id and backup date. The tree is loaded from that stream, and a finish message is logged
 * on success.
 */
package unnamed;

import java.io.InputStream;

class TreeBuilderTask
    implements Runnable {
    private final BackupSetTask owner;

    TreeBuilderTask(BackupSetTask owner) {
        this.owner = owner;
    }

    public final void run() {
        BackupSetTask.getEvent(owner).fireLogInfoEvent(BackupSetTask.getObcRes(owner).getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));

        // 5 minutes
        long retryInterval = 300000L;
        // 6 hours
        long retryTime = 21600000L;
        // 21600000 / 300000 gives 72 attempts, each failure followed by a 5-minute pause, so
        // waiting lasts about 6 hours at most. Cancellation ends the loop at the next check.
        for (int i = 0; i < retryTime / retryInterval && !BackupSetTask.isCancelled(owner); i++) {
            try {
                AppContext appContext = BackupSetTask.getAppContext(owner);
                PropertyConfigFile cfg = appContext.getServerConfig();
                String userId = cfg.getId();
                String password = cfg.getPassword();
                String backupSetId = BackupSetTask.getBackupSet(owner).getBackupSetId();
                String version = BackupSetTask.getBackupDate(owner);
                GetFileListTask getFileListTask = new GetFileListTask(userId, password, backupSetId, version, BackupSetTask.getProgressTracker(owner).getListener(), BackupSetTask.getAppContext(owner));
                InputStream floatingInputStream = getFileListTask.openStream();
                InputStream inputStream = new CloseableStream(floatingInputStream);
                try {
                    BackupSetTask.getRemoteTree(owner).load(inputStream);
                }
                finally {
                    // The wrapper is closed whether the load succeeded or threw.
                    inputStream.close();
                }
                BackupSetTask.getEvent(owner).fireLogInfoEvent(BackupSetTask.getObcRes(owner).getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            }
            catch (Exception e) {
                if (!BackupSetTask.isCancelled(owner)) {
                    // The exception message is used as the resource key for the logged text.
                    BackupSetTask.getEvent(owner).fireLogInfoEvent(BackupSetTask.getObcRes(owner).getMessage(e.getMessage()));
                    BackupSetTask.getWaitTimer(owner).pause(retryInterval);
                }
            }
        }

        // The system interruption fires only when every attempt failed without cancellation. A
        // cancelled run ends quietly.
        if (!BackupSetTask.isCancelled(owner)) {
            BackupSetTask.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
