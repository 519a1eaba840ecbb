/*
 * A log file whose service name is a fixed path (the start-backup log directory followed by
 * LogStartBackup.obc) plus the suffix from getFileSuffix. The constructor passes every argument on
 * to BaseLogFile.
 */
package unnamed;

public class StartBackupLog2 extends BaseLogFile {

    // Log file path without the trailing suffix
    private static final String startBackupLogPrefix = new StringBuffer().append(Constants.startBackupLogDir).append(
            "LogStartBackup").append(".").append("obc").toString();

    public StartBackupLog2(String backupSetId, String backupFileRequestMethod, String sessionId,
            String path, int backupType, AppContext context) {
        super(backupSetId, backupFileRequestMethod, sessionId, path, backupType, context);
    }

    public final String getServiceName() {
        return new StringBuffer().append(startBackupLogPrefix).append(getFileSuffix()).toString();
    }
}
