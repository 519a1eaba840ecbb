/*
 * Sends the end-of-backup request to the server's EndBackup service and checks the reply.
 * checkReply opens the request stream, accepts only an exact OK reply on the first line, and logs
 * any other reply. It retries once when reading fails with an IOException. execute, logEnd and
 * send all return checkReply's result.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Request to the server to end the backup.
 */
public class EndBackupRequest2 extends BackupRequest {
    private static final String prefix = new StringBuffer().append(BackupPaths.BACKUP_PATH)
            .append("EndBackup.")
            .append("obc")
            .toString();

    public EndBackupRequest2(final String host,
                             final String userId,
                             final String password,
                             final String backupSetId,
                             final int timeout,
                             final String timestamp,
                             final AppContext context) {
        super(host, userId, password, backupSetId, timeout, timestamp, context);
    }

    /**
     * Works like the first constructor, but passes override and browserInfo to the base request in
     * place of the context.
     */
    public EndBackupRequest2(final String host,
                             final String userId,
                             final String password,
                             final String backupSetId,
                             final int timeout,
                             final String timestamp,
                             final String override,
                             final String browserInfo) {
        super(host, userId, password, backupSetId, timeout, timestamp, override, browserInfo);
    }

    /**
     * Get the service path of this request.
     *
     * @return service path followed by the query string
     */
    public String getServiceName() {
        // The result is BackupPaths.BACKUP_PATH followed by EndBackup.obc, with the query string
        // appended directly after it.
        return new StringBuffer().append(prefix).append(getQueryString()).toString();
    }

    /**
     * Read the server's reply and log an error unless it is the OK reply.
     *
     * @param event event object where we can send message back to GUI
     * @return true means successful
     */
    public final boolean checkReply(final BackupSetEvent event) {
        // short pause before reading the reply
        new PausableTimer().sleep(500);
        try {
            // Each attempt opens its own stream. The reader is closed in the finally block whether
            // or not the reply was accepted.
            final InputStream stream = openStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                final String response = reader.readLine();
                // A non-OK reply fails at once without a retry, including null when the server
                // sends nothing. Only an IOException leads to the second attempt.
                if (!("<Reply><OK/></Reply>".equals(response))) {
                    event.fireLogErrorEvent(AppContext.getResources().
                            format("BS_LOG_SERVER_ERROR", response));
                    return false;
                }
                return true;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // try once more
            try {
                final InputStream stream = openStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                try {
                    final String response = reader.readLine();
                    if (!("<Reply><OK/></Reply>".equals(response))) {
                        event.fireLogErrorEvent(AppContext.getResources().
                                format("BS_LOG_SERVER_ERROR", response));
                        return false;
                    }
                    return true;
                } finally {
                    reader.close();
                }
            } catch (IOException ex) {
                // After a second IOException the message is logged, and the method falls through
                // to return false.
                event.fireLogErrorEvent(AppContext.getResources().
                        format("BS_LOG_SERVER_ERROR", ex.getMessage()));
            }
        }
        return false;
    }

    // The names the backup jobs use for checkReply.

    public final boolean execute(final BackupSetEvent event) {
        return checkReply(event);
    }

    public final boolean logEnd(final BackupSetEvent event) {
        return checkReply(event);
    }

    public final boolean send(final BackupSetEvent event) {
        return checkReply(event);
    }
}
