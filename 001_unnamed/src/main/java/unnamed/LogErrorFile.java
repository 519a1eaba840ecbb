/*
 * Request whose service name is REPORT_FOLDER followed by LogError.obc and the instance's file
 * suffix. All constructor arguments go unchanged to LogErrorCommand.
 */
package unnamed;

public class LogErrorFile extends LogErrorCommand {
    private static final String logErrorFileName =
        new StringBuffer().append(Constants.REPORT_FOLDER).append("LogError.").append("obc").toString();

    public LogErrorFile(String backupSetId, String profileResourceName, String accountName, String dataFolder,
                        String putResourceName, AppContext context) {
        super(backupSetId, profileResourceName, accountName, dataFolder, putResourceName, context);
    }

    public final String getServiceName() {
        return new StringBuffer().append(logErrorFileName).append(getFileSuffix()).toString();
    }
}
