/*
 * BackupRequest whose service name is UpdatedFile.obc under Constants.OBC_DIR, plus the query
 * string buildQuery returns when the name is requested.
 */
package unnamed;

public class UpdatedFileRequest extends BackupRequest
{
    private static final String FILE_NAME = Constants.OBC_DIR + "UpdatedFile." + "obc";

    public UpdatedFileRequest(String host, String login, String password, String backupSetId, int port,
            AppContext context)
    {
        super(host, login, password, backupSetId, port, context);
    }

    public final String getServiceName()
    {
        return FILE_NAME + buildQuery();
    }
}
