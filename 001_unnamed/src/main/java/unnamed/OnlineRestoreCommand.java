/*
 * Restores one backup set from the server to a local destination, reporting through a
 * ProgressCallback. The constructor registers a listener on the callback. execute runs doRestore
 * and always unregisters the listener. doRestore refuses to start when a running marker says the
 * set's latest job is in use. Otherwise it downloads the file list, hands it to a RestoreManager
 * in a mode chosen by the backup's application name, and then runs the restore job. A single
 * static cancel flag is checked between steps and turns into a CancelledException, which is
 * reported as the end of the log.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;

public class OnlineRestoreCommand {
    private static final ObcRes res = AppContext.getRes();
    private static final String skipMsg = res.getString("ONLINE_RESTORE_CMD_SKIP_MSG");
    private static final String startMsg = res.getString("ONLINE_RESTORE_CMD_START_MSG");
    private static final String downloadingFileListMsg = res
            .getString("ONLINE_RESTORE_CMD_DOWNLOADING_FILELIST_MSG");
    private static final String endMsg = res.getString("ONLINE_RESTORE_CMD_END_MSG");
    private final String noFileMsg = res.getString("NO_FILE_FOUND_CMD");
    private String interruptedMsg = res.getString("USER_INTERRUPTED");

    private BackupSet backupSet;

    private long startTime = 0;

    private PathSet restoreItem;

    protected AppContext context;

    private String timestamp;

    private String destination;

    private String backupSetId;

    /**
     * The flag is static, so one value is shared by every instance. Each doRestore clears it at
     * its start.
     */
    private static boolean cancelled = false;

    private ProgressCallback callback;

    private Dialog dialog;

    private DownloadSetTreeNode restoreFileList;

    private EventListener eventListener;

    /**
     * A path relative to the data directory, such as ipc/BackupSet where the separator is a slash.
     */
    private static final String ipcBackupSetDir = "ipc" + File.separator + "BackupSet";

    public OnlineRestoreCommand(AppContext context, PathSet restoreItem, String destination,
            ProgressCallback callback, Dialog dialog) {
        this.eventListener = new RestoreListener(this);

        this.context = context;
        this.restoreItem = restoreItem;
        backupSetId = restoreItem.getId();
        this.callback = callback;
        this.destination = destination;
        // Only execute removes this listener. Calling doRestore directly leaves it registered.
        callback.addListener(eventListener);
        timestamp = currentTimestamp();
        this.dialog = dialog;
    }

    public static final boolean isCancelled() {
        return cancelled;
    }

    public final void execute() {
        try {
            doRestore();
        } catch (Exception e) {
            callback.logMessage(e.getMessage());

        } finally {
            unregisterListener();
        }
    }

    public final void doRestore() {
        setCancelled(false);

        enablePrivileges();

        // This local timestamp shadows the field set in the constructor. It is the one passed to
        // startRestore and RestoreManager.
        String timestamp = newTimestamp();
        String username = context.getProfile().getName();
        String password = context.getProfile().getDescription();
        String serverUrl = new StringBuffer().append(context.getConfig().getProtocol()).append("://")
                .append(context.getConfig().getHost()).toString();
        String encryptionKey = context.getConfig().getBackupSetting(restoreItem.getId()).getEncryptionKey();
        String selectedPath = "";

        File targetDir = new File(destination);
        backupSet = context.getProfile().findSourceById(restoreItem.getId());

        callback.logStart(startMsg);

        try {
            if (isCancelled())
                throw new CancelledException(interruptedMsg);

            // Uses the id of the first job that listBackupJobs returns for this set.
            String jobId = BackupRestoreCmd.listBackupJobs(context, restoreItem.getId()).getJob(0)
                    .getJobId();

            File ipcDir = new File(context.getDataDir(), ipcBackupSetDir);
            File bsIpcDir = new File(ipcDir, backupSetId);
            File runningFile = new File(bsIpcDir, "running");

            // The restore is refused when <dataDir>/ipc/BackupSet/<id>/running exists and that job
            // id equals the item's base path. Only an error message is logged, with no logEnd.
            if (runningFile.exists() && jobId.equals(restoreItem.getBasePath())) {
                String errorMessage = res.format("RESTORE_ERROR", context.getProfile()
                        .findSourceById(backupSetId).getName());
                callback.logMessage(errorMessage);
                return;
            }

            callback.logMessage(downloadingFileListMsg);

            BackupRestoreCmd command = new BackupRestoreCmd(context, restoreItem);

            // selectedPath stays "" when the destination is empty. With exactly one included and
            // no excluded path, it is that path's parent, or "" when the parent is null. Otherwise
            // it is filled only when collectPaths returns exactly one path.
            if (!"".equals(destination)) {
                if (restoreItem.getIncludedPaths().size() == 1
                        && restoreItem.getExcludedPaths().size() == 0) {

                    selectedPath = FileUtil.getParentPath((String) restoreItem.getIncludedPaths().get(0));

                    if (selectedPath == null) {
                        selectedPath = "";
                    }
                } else {
                    ArrayList list = restoreItem.collectPaths();

                    if (list.size() == 1) {
                        selectedPath = (String) list.get(0);
                    }
                }
            }

            // Cancellation is checked again before and after the file-list download. Either check
            // jumps to the outer catch, which logs the end.
            if (isCancelled())
                throw new CancelledException(interruptedMsg);

            restoreFileList = command.startRestore(timestamp, callback);

            if (isCancelled())
                throw new CancelledException(interruptedMsg);

            // An empty list returns before the RestoreManager exists, so runRestoreJob and
            // closeTree below do not run.
            if (restoreFileList.isEmpty()) {
                callback.logMessage(noFileMsg);
                return;
            }

            RestoreManager manager = new RestoreManager(context, username, password, serverUrl,
                    encryptionKey, selectedPath, targetDir, callback, dialog, timestamp,
                    restoreItem.isEnabled());

            try {
                // Both mail application names restore into <storage dir>/RestoreMail, created if
                // missing, instead of targetDir.
                if ("Microsoft Exchange Mail".equals(restoreFileList.getAppName())) {
                    File tmpDir = new File(restoreItem.getStorageDir(), "RestoreMail");

                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }

                    manager.setRestoreToDir(tmpDir);
                    manager.restoreExchangeMessages(restoreFileList);
                } else if ("Microsoft Exchange Mail (MAPI)".equals(restoreFileList.getAppName())) {
                    File tmpDir = new File(restoreItem.getStorageDir(), "RestoreMail");

                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }

                    manager.setRestoreToDir(tmpDir);
                    manager.restoreMapiMessages(restoreFileList);
                } else {
                    manager.restoreEntries(restoreFileList);
                }

                // userChoice is reset to -1 only after a restore that did not throw.
                manager.userChoice = -1;
                callback.logEnd(res.getString("RESTORE_MGR_END_MSG"));
            } catch (CancelledException ce) {
                callback.logEnd(ce.getMessage());
            } finally {
                // runRestoreJob and closeTree run after success, after cancellation and after any
                // other exception. That other exception then reaches the outer catch.
                manager.runRestoreJob();
                restoreFileList.closeTree();
            }
        } catch (CancelledException ce) {
            callback.logEnd(ce.getMessage());
        } catch (Exception e) {
            // The stack trace prints only when Logger.debug is set, and the message is always
            // logged.
            if (Logger.debug)
                e.printStackTrace();
            callback.logMessage(e.getMessage());
        }
    }

    private final void unregisterListener() {
        callback.removeListener(eventListener);
    }

    /**
     * Formats the current local time as yyyy-MM-dd-HH-mm-ss with zero padding. For example,
     * 9:05:07 gives "09-05-07". The month is adjusted by one because Calendar.MONTH starts at 0.
     */
    private final String newTimestamp() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(1);
        int month = cal.get(2) + 1;
        int day = cal.get(5);
        int hour = cal.get(11);
        int minute = cal.get(12);
        int second = cal.get(13);

        return new StringBuffer().append(Integer.toString(year)).append("-").append(
                month < 10 ? "0" : "").append(Integer.toString(month)).append("-").append(
                day < 10 ? "0" : "").append(Integer.toString(day)).append("-").append(
                hour < 10 ? "0" : "").append(Integer.toString(hour)).append("-").append(
                minute < 10 ? "0" : "").append(Integer.toString(minute)).append("-").append(
                second < 10 ? "0" : "").append(Integer.toString(second)).toString();
    }

    private final void enablePrivileges() {
        // Restore and backup privileges are enabled only when AppConfig reports Windows.
        if (AppConfig.IS_WINDOWS) {
            WindowsUtil util = new WindowsUtil();
            util.enableRestorePrivilege();
            util.enableBackupPrivilege();
        }
    }

    public static final String currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(1);
        int month = cal.get(2) + 1;
        int day = cal.get(5);
        int hour = cal.get(11);
        int minute = cal.get(12);
        int second = cal.get(13);

        return new StringBuffer().append(Integer.toString(year)).append("-").append(
                month < 10 ? "0" : "").append(Integer.toString(month)).append("-").append(
                day < 10 ? "0" : "").append(Integer.toString(day)).append("-").append(
                hour < 10 ? "0" : "").append(Integer.toString(hour)).append("-").append(
                minute < 10 ? "0" : "").append(Integer.toString(minute)).append("-").append(
                second < 10 ? "0" : "").append(Integer.toString(second)).toString();
    }

    static final boolean setCancelled(boolean cancelled) {
        // Returns the value assigned.
        return OnlineRestoreCommand.cancelled = cancelled;
    }
}
