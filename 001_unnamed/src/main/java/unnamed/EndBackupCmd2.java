/*
 * Makes the end-of-backup request point at a fixed file under the config directory: the service
 * name is configDir, then EndBackup.obc, then the query built by the parent, with the constructor
 * arguments passed up unchanged.
 */
package unnamed;

/**
 * <p>Logs the backup has finished on server.</p>
 */
public class EndBackupCmd2 extends EndBackupRequest2 {
    private static final String END_BACKUP_FILE = new StringBuffer().append(Constants.configDir).append("EndBackup").append(".").append("obc").toString();

    public EndBackupCmd2
        (String userName, String description, String backupSetId, String laccountId, int session, String status, AppContext context)
    {
        super(userName, description, backupSetId, laccountId, session, status, context);
    }

    public final String getServiceName()
    {
        return new StringBuffer().append(END_BACKUP_FILE).append(buildQuery()).toString();
    }
}
