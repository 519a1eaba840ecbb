/*
 * Fetches the remote file list for a LotusBackupTask on its own thread and reads it into the
 * task's remote tree. It retries after each failure until it succeeds, the attempts run out or the
 * task is interrupted. All task state is reached through LotusBackupTask's static accessors.
 */
package unnamed;

import java.io.InputStream;

/**
 * Download remote files in another thread.
 */
class RemoteFileDownloader implements Runnable {
    private final LotusBackupTask owner;

    RemoteFileDownloader(final LotusBackupTask owner) {
        this.owner = owner;
    }

    /**
     * Tries the download up to 72 times, waiting 5 minutes after each failure.
     */
    public final void run() {
        LotusBackupTask.getEvent(owner).fireLogInfoEvent(
                LotusBackupTask.getResources(owner).getText("BS_START_DOWNLOAD_REMOTE_FILES"));
        final long interval = 5 * 60L * 1000L;
        final long maxTime = 6 * 60 * 60L * 1000L;
        // maxTime / interval is 21,600,000 / 300,000 = 72 attempts, and the interrupted check can
        // end the loop earlier.
        for (int i = 0; i < maxTime / interval && !LotusBackupTask.isInterrupted(owner); i++) {
            try {
                final PropertyConfigFile session = LotusBackupTask.getContext(owner).getConfigFile();
                final String id = session.getId();
                final String password = session.getPassword();
                // Each attempt builds a new fetcher with credentials read again from the session
                // and the next statistics value.
                final RemoteFileFetcher fetcher = new RemoteFileFetcher(
                        id,
                        password,
                        LotusBackupTask.getBackupSet(owner).getBackupSetId(),
                        LotusBackupTask.getStartDate(owner),
                        LotusBackupTask.getStatistics(owner).nextValue(),
                        LotusBackupTask.getContext(owner));
                final InputStream stream = fetcher.openStream();
                // The raw stream is wrapped in DecodingStream before the tree reads it. The
                // wrapper is closed in the finally block even when reading fails.
                final InputStream stream2 = new DecodingStream(stream);
                try {
                    LotusBackupTask.getRemoteTree(owner).readFrom(stream2);
                } finally {
                    stream2.close();
                }
                LotusBackupTask.getEvent(owner).fireLogInfoEvent(
                        LotusBackupTask.getResources(owner).getText("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            } catch (Exception ex) {
                // The wait also follows the last failed attempt, before the loop ends.
                if (!LotusBackupTask.isInterrupted(owner)) {
                    // The exception message is used as a resource key to look up the text that
                    // gets logged.
                    final String message = LotusBackupTask.getResources(owner).getText(ex.getMessage());
                    LotusBackupTask.getEvent(owner).fireLogInfoEvent(message);
                    // retry in 5 minutes
                    LotusBackupTask.getWaitTimer(owner).sleep(5 * 60L * 1000L);
                }
            }
        }
        // Reaching here means no attempt succeeded. The system-interruption event is fired unless
        // the task was already interrupted.
        if (!LotusBackupTask.isInterrupted(owner)) {
            LotusBackupTask.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
