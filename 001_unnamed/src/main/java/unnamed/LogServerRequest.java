/*
 * Request for uploading logs to the log server. Its service name is the log prefix followed by
 * buildQuery's result, and subclasses override getServiceName only to change that prefix.
 * readServerReply reads the first line of the response and reports any reply other than OK, or an
 * I/O failure, as a log error on the given event. The five methods at the end all just call
 * readServerReply.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Defines the parameters to be sent to the log server when uploading logs
 */
public class LogServerRequest extends BaseServerRequest {
    private static final String logPrefix = Constants.LOG_PREFIX + "LogWarn." + "obc";

    public LogServerRequest(String userName, String password, String url, String queryMethod, String backupSetId,
            AppContext context) {
        super(userName, password, url, queryMethod, backupSetId, context);
    }

    public String getServiceName() {
        StringBuffer fileName = new StringBuffer();
        fileName.append(logPrefix);
        fileName.append(buildQuery());
        return fileName.toString();
    }

    /**
     * Reads the reply from the server and invokes the error listeners if
     * the reply is not OK or there are exceptions.
     */
    public final void readServerReply(BackupSetEvent processor) {
        try {
            // Obtaining the response stream can itself throw IOException, which is reported in the
            // same way as a read failure.
            InputStream is = getResponseStream();

            String response;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                response = reader.readLine();
            } finally {
                // The stream is closed before the reply is checked, even if reading the line
                // fails.
                is.close();
            }

            // A null line from an empty reply also fails this check and is passed into the
            // message.
            if (!"<Reply><OK/></Reply>".equals(response)) {
                String msg = AppContext.getResources().getMessage("BS_LOG_SERVER_ERROR", response);
                processor.fireLogErrorEvent(msg);
            }

        } catch (IOException e) {
            String msg = AppContext.getResources().getMessage("BS_LOG_SERVER_ERROR", e.getMessage());
            processor.fireLogErrorEvent(msg);
        }
    }

    // The names the log listeners use for readServerReply.

    public final void uploadWarning(BackupSetEvent processor) {
        readServerReply(processor);
    }

    public final void sendWarning(BackupSetEvent processor) {
        readServerReply(processor);
    }

    public final void submitLog(BackupSetEvent processor) {
        readServerReply(processor);
    }

    public final void fireWarning(BackupSetEvent processor) {
        readServerReply(processor);
    }

    public final void send(BackupSetEvent processor) {
        readServerReply(processor);
    }
}
