package unnamed;

import java.io.InputStream;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * Asks the server to register a backup set (by its ID) before a test upload fills it. It goes
 * straight to the host given, without the settings' proxies.
 */
public class AddBackupSetCmd extends BaseRequest
{
    private static final String addPath = AppConstants.baseDir + "AddBackupSet." + "obc";

    private String loginName;

    public AddBackupSetCmd(String loginName, String password, String backupSetId, String protocol, String host)
    {
        super(loginName, password, protocol, host, backupSetId, "");
        this.loginName = loginName;
    }

    public final String getServiceName()
    {
        return addPath + "?u=" + loginName + "&ver=" + AppConstants.version + "&ip=" + getClientVersion();
    }

    /**
     * Throws with the server's message unless it answers OK, so that the caller tries again.
     */
    public final void execute(BackupSetEvent event) throws Exception
    {
        // The stream is closed whether the answer parses, is an error, or throws.
        InputStream in = openStream();
        try
        {
            ServerResponse response = ServerResponse.parse(in);
            // Only an ErrorResponse counts as a refusal; any other parsed answer is taken as OK.
            if (response instanceof ErrorResponse)
            {
                throw new Exception(response.toString());
            }
        }
        finally
        {
            in.close();
        }
    }
}
