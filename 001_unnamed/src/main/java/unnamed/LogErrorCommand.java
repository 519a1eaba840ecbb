/*
 * Requests the server's log-error service and checks its reply. getServiceName joins the
 * LogError.obc service path with the query string the base request builds. checkLogReply reads
 * only the first line of the response from the stream the base request opens and compares it with
 * the exact OK reply; the six other public methods each just call checkLogReply.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogErrorCommand extends BaseServerRequest
{
    private static final String logErrorUrlPrefix = new StringBuffer().append(Constants.SERVICE_PATH).append("LogError.").append("obc").toString();

    public LogErrorCommand(String host, String userName, String pwd, String backupSetID, String sslOption, AppContext context)
    {
        super( host, userName, pwd, backupSetID, sslOption, context);
    }

    public String getServiceName()
    {
        return new StringBuffer().append(logErrorUrlPrefix).append(buildQuery()).toString();
    }

    public final void checkLogReply(BackupSetEvent event)
    {
        try
        {
            InputStream in = openStream();
            String reply;
            // Closing in finally releases the stream even when readLine throws; that IOException
            // still reaches the outer catch.
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                reply = reader.readLine();
            }
            finally
            {
                in.close();
            }

            // Exact, case-sensitive match on the whole first line; extra spaces or an empty
            // response, where readLine gives null, count as a non-OK reply.
            if (!"<Reply><OK/></Reply>".equals(reply))
            {
                AppContext.getResources().formatMessage("BS_LOG_SERVER_ERROR", reply);
            }
        }
        catch (IOException e)
        {
            AppContext.getResources().formatMessage("BS_LOG_SERVER_ERROR", e.getMessage());
        }
    }

    // The names the log listeners use for checkLogReply.

    public final void uploadError(BackupSetEvent event)
    {
        checkLogReply(event);
    }

    public final void sendErrorLog(BackupSetEvent event)
    {
        checkLogReply(event);
    }

    public final void sendLog(BackupSetEvent event)
    {
        checkLogReply(event);
    }

    public final void submit(BackupSetEvent event)
    {
        checkLogReply(event);
    }

    public final void fireError(BackupSetEvent event)
    {
        checkLogReply(event);
    }

    public final void send(BackupSetEvent event)
    {
        checkLogReply(event);
    }
}
