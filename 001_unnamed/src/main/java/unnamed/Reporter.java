package unnamed;

/**
 * Uploads an info log line of an MS Exchange upload job.
 */
public class Reporter extends LogServerSender
{
    private static final String logInfoPath = AppConstants.msexchangeDir + "LogInfo." + "obc";

    public Reporter(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logInfoPath + buildQuery();
    }
}
