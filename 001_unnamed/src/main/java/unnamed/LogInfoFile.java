/*
 * Sends log data under a service name built from a fixed prefix plus the inherited log suffix.
 */
package unnamed;

public class LogInfoFile extends LogServerSender {

    /**
     * Built once when the class loads, from BackupPaths.basePath as it stood then.
     */
    private static final String logInfoPrefix = new StringBuffer().append(BackupPaths.basePath).append("LogInfo.").append("obc").toString();
    
    public LogInfoFile(String username, String password, String accountId, String logFolder, String logFilePrefix, AppContext context) {
        super(username, password, accountId, logFolder, logFilePrefix, context);
    }
    
    public final String getServiceName() {
        return new StringBuffer().append(logInfoPrefix).append(getLogSuffix()).toString();
    }
}
