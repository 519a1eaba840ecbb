/*
 * Builds the end-of-backup service path for the backup-set service by putting the query string
 * from buildQuery after a fixed EndBackup.obc path.
 */
package unnamed;

public class EndBackupSetJob
        extends EndBackupRequest2 {

    /**
     * Built once at class load; it differs from EndBackupLogJob only in using the set service path
     * as the prefix.
     */
    private static final String END_BACKUP_PATH = (new StringBuffer()).append(Constants.SET_SERVICE_PATH).append("EndBackup.").append("obc")
            .toString();

    public EndBackupSetJob(String userId, String password, String home, String fileName, int failCount,
            String backupRoot, AppContext appContext) {
        super(userId, password, home, fileName, failCount, backupRoot, appContext);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(END_BACKUP_PATH).append(buildQuery()).toString();
    }

}
