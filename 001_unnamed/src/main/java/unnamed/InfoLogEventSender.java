package unnamed;

/**
 * Uploads an info log line of a MySQL backup job.
 */
public class InfoLogEventSender extends LogServerSender
{
    private static final String logInfoPath = AppConstants.mysqlDir + "LogInfo." + "obc";

    public InfoLogEventSender(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logInfoPath + buildQuery();
    }
}
