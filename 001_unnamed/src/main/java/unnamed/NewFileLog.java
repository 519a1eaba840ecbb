package unnamed;

/**
 * Request for the NewFile service.
 */
public class NewFileLog
    extends BackupRequest {
    private static final String newFileName = Constants.backupServicePath + "NewFile."
        + "obc";

    /**
     * Constructor
     * @param targetURL String
     * @param storageStatus String
     * @param user String
     * @param password String
     * @param option int
     * @param context AppContext
     */
    public NewFileLog(String targetURL, String storageStatus, String user,
                      String password, int option, AppContext context) {
        super(targetURL, storageStatus, user, password, option, context);
    }

    /**
     * Makes the service name together with the query parameters
     * @return String - the service name followed by the query
     */
    public final String getServiceName() {
        return new StringBuffer()
            .append(NewFileLog.newFileName)
            .append(buildQuery())
            .toString();
    }
}
