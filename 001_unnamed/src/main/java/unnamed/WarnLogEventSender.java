package unnamed;

/**
 * Uploads a warning of a MySQL backup job.
 */
public class WarnLogEventSender extends LogServerRequest
{
    private static final String logWarnPath = AppConstants.mysqlDir + "LogWarn." + "obc";

    public WarnLogEventSender(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logWarnPath + buildQuery();
    }
}
