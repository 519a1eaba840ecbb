/*
 * BackupRequest whose service name is NewFile.obc under Constants.NEW_DIR, followed by the query
 * string from buildQuery, built anew on each call.
 */
package unnamed;

public class NewFileRequest2 extends BackupRequest
{
    private static final String FILE_NAME = Constants.NEW_DIR + "NewFile." + "obc";

    public NewFileRequest2(String host, String login, String password, String backupSetId, int port, AppContext context)
    {
        super(host, login, password, backupSetId, port, context);
    }

    public final String getServiceName()
    {
        return FILE_NAME + buildQuery();
    }
}
