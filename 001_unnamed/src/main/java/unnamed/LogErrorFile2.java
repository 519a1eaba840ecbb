/*
 * The service name is the LogError.obc path under ServicePaths.LOG_ERROR_BASE, followed by the
 * query from buildQuery.
 */
package unnamed;

public class LogErrorFile2 extends LogErrorCommand {
    private static final String logErrorName = ServicePaths.LOG_ERROR_BASE + "LogError." + "obc";

    public LogErrorFile2(String username, String password, String userId, String userNamespace, String filename, AppContext appContext) {
        super(username, password, userId, userNamespace, filename, appContext);
    }

    public final String getServiceName() {
        return logErrorName + buildQuery();
    }
}
