/*
 * BackupRequest whose service name is the fixed CopyFile.obc path under Constants.FILE_DIR,
 * followed by the query string built on each call.
 */
package unnamed;

public class CopyFileRequest extends BackupRequest
{
    private static final String FILE_NAME = Constants.FILE_DIR + "CopyFile." + "obc";

    public CopyFileRequest(String host, String login, String password, String backupSetId, int port, AppContext context)
    {
        super(host, login, password, backupSetId, port, context);
    }

    public final String getServiceName()
    {
        return FILE_NAME + buildQuery();
    }
}
