/*
 * Upload request for error logs. It differs from LogServerRequest only in the prefix of its
 * service name.
 */
package unnamed;

/**
 * Backup error logs upload request
 * 
 */
public class ErrorLogRequest extends LogServerRequest {
    private static final String errorLogPrefix = Constants.ERROR_LOG_PREFIX + "LogWarn."
            + "obc";

    public ErrorLogRequest(String email, String password, String url,
            String type, String backupSetId, AppContext context) {
        super(email, password, url, type, backupSetId, context);
    }

    /**
     * The name is the error-log prefix followed by buildQuery's result, rebuilt on each call.
     */
    public final String getServiceName() {
        StringBuffer fileName = new StringBuffer();
        fileName.append(errorLogPrefix);
        fileName.append(buildQuery());
        return fileName.toString();
    }
}
