/*
 * Fetches the remote file list for the owning task's backup set and timestamp, decodes the
 * response and loads it into the task's remote tree. After a failure it retries, until a fetch
 * succeeds, the task is interrupted or the attempts run out. Progress and errors go to the task's
 * event. If every attempt fails and the task was never interrupted, a system-interrupted event is
 * fired.
 */
package unnamed;

import java.io.InputStream;

/**
 * Downloads the list of remote files from the server and keeps retrying if
 * it fails.
 */
class RemoteFileDownloader7 implements Runnable {
    private final LotusNotesBackupTask owner;

    RemoteFileDownloader7(LotusNotesBackupTask lotusNotesBackupTask) {
        owner = lotusNotesBackupTask;
    }

    public final void run() {
        LotusNotesBackupTask.getEvent(owner).fireLogInfoEvent(LotusNotesBackupTask.getResources(owner).getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));

        //////////////////////////////////////////////////////////////////////////
        // Retry every 300000 milliseconds for 6 hours.
        // The total retry count is 72.
        //////////////////////////////////////////////////////////////////////////
        long retryDelayMillis = 300000;
        long timeoutMillis = 6 * 60 * 60 * 1000;

        // 6 hours is 21,600,000 ms; divided by 300,000 ms this gives 72 attempts.
        int retryTotal = (int)(timeoutMillis / retryDelayMillis);
        // Interruption is checked before each attempt, so an interrupted task stops between
        // retries.
        for (int i = 0; i < retryTotal && !LotusNotesBackupTask.isInterrupted(owner); i++) {
            try {
                PropertyConfigFile configFile = LotusNotesBackupTask.getContext(owner).getServerConfig();
                String userName = configFile.getId();
                String password = configFile.getPassword();
                // Each attempt reads the credentials afresh and takes a new sequence value from
                // the task's statistics counter.
                GetFileListFile request = new GetFileListFile(userName, password, LotusNotesBackupTask.getBackupSet(owner).getBackupSetId(),
                        LotusNotesBackupTask.getTimestamp(owner), LotusNotesBackupTask.getStatistics(owner).nextValue(),
                        LotusNotesBackupTask.getContext(owner));

                InputStream plain = request.getResponseStream();
                InputStream in = new DecodingStream(plain);
                try {
                    LotusNotesBackupTask.getRemoteTree(owner).readFrom(in);
                } finally {
                    // Closing the decoding wrapper in the finally releases the stream whether or
                    // not readFrom succeeds.
                    in.close();
                }
                LotusNotesBackupTask.getEvent(owner).fireLogInfoEvent(LotusNotesBackupTask.getResources(owner).getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                // Returning here skips the failure event after the loop.
                return;
            } catch (Exception e) {
                if (!LotusNotesBackupTask.isInterrupted(owner)) {
                    LotusNotesBackupTask.getEvent(owner).fireLogInfoEvent(
                            LotusNotesBackupTask.getResources(owner).getMessage(e.getMessage()));
                    // Waits 300000 ms through the task's secondary sleeper, and only when the task
                    // is not interrupted. The wait happens even after the last failed attempt.
                    LotusNotesBackupTask.getSecondarySleeper(owner).sleep(300000);
                }
            }
        }

        if (!LotusNotesBackupTask.isInterrupted(owner)) {
            LotusNotesBackupTask.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
