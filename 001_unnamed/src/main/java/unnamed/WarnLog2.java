package unnamed;

/**
 * Uploads a warning of a Lotus Notes backup job.
 */
public class WarnLog2 extends LogServerRequest
{
    private static final String logWarnPath = AppConstants.notesDir + "LogWarn." + "obc";

    public WarnLog2(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logWarnPath + buildQuery();
    }
}
