/*
 * Runs as its own task. It logs the start, asks the server for the set's file list and reads it
 * into the upload's remote tree, then logs the finish and returns. A failed try logs the
 * exception's message, looked up as a message key, and pauses the retry delay before the next try.
 * Stopping the upload ends the tries quietly.
 */
package unnamed;

import java.io.InputStream;

/**
 * Downloads the server's file list of an Exchange mail (store) set into the upload's remote tree
 * (UploadMsExchangeTask), trying again every 5 minutes for up to 6 hours.
 */
class RemoteFileDownloader4 implements Runnable
{
    private final UploadMsExchangeTask owner;

    RemoteFileDownloader4(UploadMsExchangeTask owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        UploadMsExchangeTask.getBackupSetEvent(owner).fireLogInfoEvent(
            UploadMsExchangeTask.getMessages(owner).getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));
        long retryDelay = 300000L;
        // 21600000 ms over 300000 ms gives 72 tries, about six hours counting the pauses between
        // them.
        long maxTries = 21600000L / retryDelay;

        // The stop check runs before each try, so a stop during a pause ends the loop without
        // another request.
        for (int attempt = 0; attempt < maxTries && !UploadMsExchangeTask.isStopped(owner); attempt++)
        {
            try
            {
                PropertyConfigFile config = UploadMsExchangeTask.getContext(owner).getServerConfig();
                InputStream in = new CloseableStream(new GetFileListRequest4(config.getId(), config.getPassword(),
                    UploadMsExchangeTask.getBackupSet(owner).getBackupSetId(), UploadMsExchangeTask.getAccountName(owner),
                    UploadMsExchangeTask.getSession(owner).nextValue(), UploadMsExchangeTask.getContext(owner)).openStream());
                try
                {
                    UploadMsExchangeTask.getRemoteTree(owner).readFrom(in);
                }
                finally
                {
                    in.close();
                }
                UploadMsExchangeTask.getBackupSetEvent(owner).fireLogInfoEvent(
                    UploadMsExchangeTask.getMessages(owner).getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            }
            catch (Exception e)
            {
                if (!UploadMsExchangeTask.isStopped(owner))
                {
                    UploadMsExchangeTask.getBackupSetEvent(owner).fireLogInfoEvent(
                        UploadMsExchangeTask.getMessages(owner).getMessage(e.getMessage()));
                    UploadMsExchangeTask.getWaiter(owner).pause(retryDelay);
                }
            }
        }

        // Reached when all tries failed or the upload stopped; only the first case raises the
        // interrupt event.
        if (!UploadMsExchangeTask.isStopped(owner))
        {
            UploadMsExchangeTask.getBackupSetEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
