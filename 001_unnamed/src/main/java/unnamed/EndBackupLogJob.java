/*
 * Builds the end-of-backup service path for the log service by putting the query string from
 * buildQuery after a fixed EndBackup.obc path.
 */
package unnamed;

public class EndBackupLogJob
        extends EndBackupRequest2 {

    /**
     * Built once at class load; it differs from EndBackupSetJob only in using the log service path
     * as the prefix.
     */
    private static final String END_BACKUP_PATH = (new StringBuffer()).append(Constants.LOG_SERVICE_PATH).append("EndBackup.").append("obc")
            .toString();

    public EndBackupLogJob(String userId, String password, String home, String fileName, int failCount,
            String backupRoot, AppContext appContext) {
        super(userId, password, home, fileName, failCount, backupRoot, appContext);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(END_BACKUP_PATH).append(buildQuery()).toString();
    }

}
