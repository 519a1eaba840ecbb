package unnamed;

/**
 * Uploads an info log line of an Oracle backup job.
 */
public class LogInfoRecord extends LogServerSender
{
    private static final String logInfoPath = AppConstants.oracleDir + "LogInfo." + "obc";

    public LogInfoRecord(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        // The query built from the constructor's values is added after the service path.
        return logInfoPath + buildQuery();
    }
}
