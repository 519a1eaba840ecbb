/*
 * GetFileListRequest3 variant whose service name is GetFileList.obc under Constants.OBC_DIR,
 * followed by the query string that buildQuery produces at each call.
 */
package unnamed;

public class GetFileListRequest2 extends GetFileListRequest3
{
    private static final String FILE_NAME = Constants.OBC_DIR + "GetFileList." + "obc";

    public GetFileListRequest2(String host, String login, String password, String backupSetId, int port,
            AppContext context)
    {
        super(host, login, password, backupSetId, port, context);
    }

    public final String getServiceName()
    {
        return FILE_NAME + buildQuery();
    }
}
