package unnamed;

/**
 * Uploads an error of a MySQL backup job.
 */
public class ErrorLogSender extends LogErrorCommand
{
    private static final String logErrorPath = AppConstants.mysqlDir + "LogError." + "obc";

    public ErrorLogSender(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName()
    {
        return logErrorPath + buildQuery();
    }
}
