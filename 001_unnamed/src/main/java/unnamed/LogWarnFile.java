package unnamed;

/**
 * Uploads a warning of a Lotus Domino backup job.
 */
public class LogWarnFile extends LogServerRequest
{
    private static final String logWarnPath = AppConstants.dominoDir + "LogWarn." + "obc";

    public LogWarnFile(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logWarnPath + buildQuery();
    }
}
