/*
 * Log file whose service name is Constants.LOG_DIR, followed by "LogStartBackup.obc" and then the
 * value of getSuffix. The prefix is built once, when the class loads.
 */
package unnamed;

public class StartBackupLogFile extends BaseLogFile
{

    public StartBackupLogFile(String s, String s1, String s2, String s3, int i, AppContext appcontext)
    {
        super(s, s1, s2, s3, i, appcontext);
    }

    public final String getServiceName()
    {
        return (new StringBuffer()).append(logFilePrefix).append(getSuffix()).toString();
    }

    private static final String logFilePrefix;

    static 
    {
        logFilePrefix = (new StringBuffer()).append(Constants.LOG_DIR).append("LogStartBackup.").append("obc").toString();
    }
}
