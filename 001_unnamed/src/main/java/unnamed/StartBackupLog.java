package unnamed;

public class StartBackupLog extends BaseLogFile
{
    /**
     * Service name is the log-service prefix plus "LogStartBackup.obc"; getServiceName appends the
     * query string built by the base class.
     */
    private static final String logFileName = new StringBuffer().append(Constants.logServicePrefix).append("LogStartBackup.").append("obc").toString();

    public StartBackupLog(String value1, String value2, String value3, String value4, int number, AppContext appContext)
    {
        super(value1, value2, value3, value4, number, appContext);
    }

    public final String getServiceName() {
        return new StringBuffer().append(logFileName).append(getQueryString()).toString();
    }
}
