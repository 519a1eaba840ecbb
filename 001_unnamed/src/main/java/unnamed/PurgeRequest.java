package unnamed;

import java.io.InputStream;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * Asks the server to purge a backup set, named by its ID or else by its name (both empty: every
 * backup set of the user). It goes straight to the host given, without the settings' proxies.
 */
public class PurgeRequest extends BaseRequest
{
    /**
     * A path under baseDir. getServiceName adds the login name and version as the query.
     */
    private static final String purgePath = AppConstants.baseDir + "PurgeBackupSet." + "obc";

    private String loginName;

    public PurgeRequest(String loginName, String password, String backupSetId, String backupSetName, String protocol, String host)
    {
        super(loginName, password, protocol, host, backupSetId, backupSetName);
        this.loginName = loginName;
    }

    /**
     * Purges the set of the given ID (BackupSetUploadTask, before a test upload).
     */
    public PurgeRequest(String loginName, String password, String backupSetId, String protocol, String host)
    {
        // The name is empty, so the set is chosen by its ID alone.
        this(loginName, password, backupSetId, "", protocol, host);
    }

    public final String getServiceName()
    {
        return purgePath + "?u=" + loginName + "&ver=" + AppConstants.version + "&ip=" + getClientVersion();
    }

    /**
     * Throws with the server's message unless it answers OK, so that the caller tries again.
     */
    public final void sendPurge(BackupSetEvent event) throws Exception
    {
        InputStream in = openStream();
        try
        {
            // Any reply that is not an ErrorResponse counts as done.
            ServerResponse response = ServerResponse.parse(in);
            if (response instanceof ErrorResponse)
            {
                throw new Exception(response.toString());
            }
        }
        finally
        {
            // The stream is closed on success and on error alike, before the exception leaves.
            in.close();
        }
    }
}
