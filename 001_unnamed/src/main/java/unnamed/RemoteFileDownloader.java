package unnamed;

import java.io.InputStream;

/**
 * Download remote files in another thread.
 */
class RemoteFileDownloader implements Runnable {
    private final RemoteSession owner;

    RemoteFileDownloader(final RemoteSession owner) {
        this.owner = owner;
    }

    /**
     * Tries the download up to 72 times, waiting 5 minutes after each failure.
     */
    public final void run() {
        RemoteSession.getEvent(owner).fireLogInfoEvent(
                RemoteSession.getResources(owner).getText("BS_START_DOWNLOAD_REMOTE_FILES"));
        final long interval = 5 * 60L * 1000L;
        final long maxTime = 6 * 60 * 60L * 1000L;
        for (int i = 0; i < maxTime / interval && !RemoteSession.isInterrupted(owner); i++) {
            try {
                final PropertyConfigFile session = RemoteSession.getContext(owner).getConfigFile();
                final String id = session.getId();
                final String password = session.getPassword();
                final RemoteFileFetcher fetcher = new RemoteFileFetcher(
                        id,
                        password,
                        RemoteSession.getBackupSet(owner).getBackupSetId(),
                        RemoteSession.getStartDate(owner),
                        RemoteSession.getStatistics(owner).nextValue(),
                        RemoteSession.getContext(owner));
                final InputStream stream = fetcher.openStream();
                final InputStream stream2 = new DecodingStream(stream);
                try {
                    RemoteSession.getRemoteTree(owner).readFrom(stream2);
                } finally {
                    stream2.close();
                }
                RemoteSession.getEvent(owner).fireLogInfoEvent(
                        RemoteSession.getResources(owner).getText("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            } catch (Exception ex) {
                if (!RemoteSession.isInterrupted(owner)) {
                    final String message = RemoteSession.getResources(owner).getText(ex.getMessage());
                    RemoteSession.getEvent(owner).fireLogInfoEvent(message);
                    // retry in 5 minutes
                    RemoteSession.getWaitTimer(owner).sleep(5 * 60L * 1000L);
                }
            }
        }
        if (!RemoteSession.isInterrupted(owner)) {
            RemoteSession.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
