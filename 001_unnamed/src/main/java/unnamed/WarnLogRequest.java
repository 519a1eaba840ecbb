package unnamed;

/**
 * Backup warning logs upload request
 */
public class WarnLogRequest extends LogServerRequest {
    private static final String warnLogPrefix = Constants.WARN_LOG_PREFIX + "LogWarn." + "obc";

    public WarnLogRequest(String email, String password, String url, String type, String backupSetId,
            AppContext context) {
        super(email, password, url, type, backupSetId, context);
    }

    /**
     * The name is the warning prefix plus "LogWarn.obc", followed by the query string from
     * buildQuery.
     */
    public final String getServiceName() {
        StringBuffer fileName = new StringBuffer();
        fileName.append(warnLogPrefix);
        fileName.append(buildQuery());
        return fileName.toString();
    }
}
