/*
 * Request whose service name is COMMAND_FOLDER followed by EndBackup.obc and the instance's file
 * suffix. The constructor passes every argument unchanged to EndBackupRequest2.
 */
package unnamed;

public class EndBackupFile extends EndBackupRequest2 {
    private static final String endBackupFileName =
        new StringBuffer().append(Constants.COMMAND_FOLDER).append("EndBackup.").append("obc").toString();

    public EndBackupFile(String server, String backupSetId, String profileId, String profileName, int port,
                         String profileResourceName, AppContext envContext) {
        super(server, backupSetId, profileId, profileName, port, profileResourceName, envContext);
    }

    public final String getServiceName() {
        return new StringBuffer().append(endBackupFileName).append(getFileSuffix()).toString();
    }
}
