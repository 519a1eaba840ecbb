/*
 * Downloads a backup set's remote file list into the BackupSetRunner's remote tree, retrying until
 * it succeeds, the user interrupts or the attempts run out. Each attempt reads the id and password
 * from the context's config, requests the list for the set id, timestamp and current sequence, and
 * loads the stream, closing it in a finally. A success logs a finish message and returns. A
 * failure logs the exception message, looked up as a resource key, and sleeps through the runner's
 * pauser.
 */
package unnamed;

import java.io.InputStream;

class RemoteFileDownloader6
        implements Runnable
{

    RemoteFileDownloader6(BackupSetRunner backupsetfilesource)
    {
        source = backupsetfilesource;
    }

    public final void run()
    {
        BackupSetRunner.getEvent(source).fireLogInfoEvent(BackupSetRunner.getRes(source).getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));
        // 300000 ms is five minutes and 21600000 ms is six hours, so the loop makes 21600000 /
        // 300000 = 72 attempts.
        long l = 300000L;
        long l1 = 21600000L;
        // retries every five minutes for up to six hours
        for(int k = 0; (long)k <  l1 / l; k++)
        {
            if(BackupSetRunner.isUserInterrupted(source)) {
                return;
            }

            try {
                PropertyConfigFile config = BackupSetRunner.getContext(source).Ex();
                String s = config.getId();
                String s1 = config.getPassword();

                GetFileListEntry getFileListEntry = new GetFileListEntry(s, s1,
                        BackupSetRunner.getBackupSet(source).getBackupSetId(),
                        BackupSetRunner.getTimestamp(source),
                        BackupSetRunner.getStats(source).getSequence(),
                        BackupSetRunner.getContext(source));


                InputStream urlStream = getFileListEntry.openStream();

                InputStream closeablestream = new CloseableStream(urlStream);

                try
                {
                    BackupSetRunner.getRemoteTree(source).load(closeablestream);
                }
                finally
                {
                    closeablestream.close();
                }

                BackupSetRunner.getEvent(source).fireLogInfoEvent(BackupSetRunner.getRes(source).getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            } catch (Exception exception) {
                // After a user interrupt no sleep is taken; the next pass sees the flag at the top
                // of the loop and returns.
                if(!BackupSetRunner.isUserInterrupted(source)) {
                    BackupSetRunner.getEvent(source).fireLogInfoEvent(BackupSetRunner.getRes(source).getMessage(exception.getMessage()));
                    BackupSetRunner.getPauser(source).sleep(300000L);
                }
            }
        }

        // Reached after the attempts run out; a user interrupt suppresses this system event.
        if(!BackupSetRunner.isUserInterrupted(source)) {
            BackupSetRunner.getEvent(source).fireInterruptedBySystemEvent("Cannot get remote file list");
        }

    }

    private final BackupSetRunner source;
}
