/*
 * Runnable that loads the remote file list into the owning MSExchangeMailBackupTask's remote tree.
 * Each try opens a FileListTask stream with the archive-log id and password, backup set id,
 * session id and stats summary, and the tree reads from it; success logs a finish message and
 * returns. A failure logs the exception message and waits five minutes before the next try. It
 * gives up after 72 tries or once the task is cancelled, and giving up without cancellation fires
 * an interrupted-by-system event.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.InputStream;

/*
 * remote 파일 목록을 다운로드 받는 class
 */
class RemoteFileDownloader3 implements Runnable 
{
    private final MSExchangeMailBackupTask owner;

    RemoteFileDownloader3(MSExchangeMailBackupTask owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        BackupSetEvent event;

        event = MSExchangeMailBackupTask.getEvent(owner);
        ObcRes message = MSExchangeMailBackupTask.getMessages(owner);
        event.fireLogInfoEvent(message.getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));
        
        long RETRY_DELAY_MILLIS = 300000L; // 5 min
        long MAX_WAITED_MILLIS = 21600000L; // 6 hrs
        // 21600000 / 300000 = 72 tries at most.
        long MAX_TRIES_FAILED = MAX_WAITED_MILLIS / RETRY_DELAY_MILLIS;

        for (int attempt=0; ; attempt++)
        {
            try
            {
                // Checked at the top of each pass, so a cancel during the wait stops the loop
                // before another connect.
                if (!(attempt<MAX_TRIES_FAILED) || MSExchangeMailBackupTask.isCancelled(owner)) break;
                PropertyConfigFile t = MSExchangeMailBackupTask.getContext(owner).getArchiveLogState();
                
                String userName = t.getId();
                String userPassword = t.getPassword();
                String password = MSExchangeMailBackupTask.getBackupSetNode(owner).getBackupSetId();
                String result = MSExchangeMailBackupTask.getSessionId(owner);
                FileListTask fl = new FileListTask(userName, userPassword, password, result, MSExchangeMailBackupTask.getStats(owner).getSummary(), MSExchangeMailBackupTask.getContext(owner));
                InputStream instream = fl.openStream();
                
                final CloseableStream closeableInstream = new CloseableStream(instream);
                try
                {
                    MSExchangeMailBackupTask.getRemoteTree(owner).readFrom(closeableInstream);
                }
                finally
                {
                    // Closed even when readFrom throws, before the catch block logs and waits.
                    closeableInstream.close();
                }

                event = MSExchangeMailBackupTask.getEvent(owner);
                message = MSExchangeMailBackupTask.getMessages(owner);
                event.fireLogInfoEvent(message.getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
                return;
            }
            catch(Exception exception)
            {
                if (!MSExchangeMailBackupTask.isCancelled(owner))
                {
                    event = MSExchangeMailBackupTask.getEvent(owner);
                    message = MSExchangeMailBackupTask.getMessages(owner);
                    // The exception message is used as a message key for the text that is logged.
                    event.fireLogInfoEvent(message.getMessage(exception.getMessage()));
                    MSExchangeMailBackupTask.getPauser(owner).pause(300000L);
                }
            }
        }
        
        // After a cancel, the loop exits without firing the interrupt event.
        if (!MSExchangeMailBackupTask.isCancelled(owner)) {
            MSExchangeMailBackupTask.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
        }
    }
}
