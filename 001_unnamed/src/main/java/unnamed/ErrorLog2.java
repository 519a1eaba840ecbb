/*
 * Builds the request path for the log-error service. It joins a fixed service file name under
 * Constants.logServicePath with the query string from buildQuery.
 */
package unnamed;

/**
 * Request for the LogError service.
 */
public class ErrorLog2
    extends LogErrorCommand {
    private static final String errorLogName = Constants.logServicePath + "LogError."
        + "obc";

    public ErrorLog2(String targetURL, String status, String username,
                     String password, String compress, AppContext context) {
        super(targetURL, status, username, password,
              compress, context);
    }

    public final String getServiceName() {
        // Calls buildQuery on every invocation.
        return new StringBuffer()
            .append(ErrorLog2.errorLogName)
            .append(buildQuery())
            .toString();
    }
}
