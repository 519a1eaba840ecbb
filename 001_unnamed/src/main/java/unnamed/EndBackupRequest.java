/*
 * Builds the EndBackup request's service name by appending the inherited buildQuery() output to a
 * command path fixed at class load from Constants.altBasePath; the constructor passes every
 * argument unchanged to EndBackupRequest2.
 */
package unnamed;

public class EndBackupRequest extends EndBackupRequest2 {
    private static final String commandPath = (new StringBuffer()).append(Constants.altBasePath).append("EndBackup.")
            .append("obc").toString();

    public EndBackupRequest(String host, String user, String pswd, String backupSetId, int propertySize,
                            String backupsetType, AppContext context) {
        super(host, user, pswd, backupSetId, propertySize, backupsetType, context);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(commandPath).append(buildQuery()).toString();
    }
}
