/*
 * Names the UpdatePermission.obc server service with the query string the base request builds, for
 * a request that also takes an explicit port.
 */
package unnamed;

public class UpdatePermissionCommand extends BaseServerRequest
{
    /**
     * Fixed prefix; only the appended query part can differ between calls.
     */
    private static final String updateUrlPrefix = new StringBuffer().append(Constants.SERVICE_PATH).append("UpdatePermission.").append("obc").toString();

    public UpdatePermissionCommand( String host, String userName, String pwd, String backupSetID, int port, String sslOption, AppContext context)
    {

        super( host, userName, pwd, backupSetID, port, sslOption, context);
    }

    public final String getServiceName()
    {
        return new StringBuffer().append(updateUrlPrefix).append(buildQuery()).toString();
    }
}
