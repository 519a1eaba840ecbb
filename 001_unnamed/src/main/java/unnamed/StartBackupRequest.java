package unnamed;

/**
 * Tells the server that an MS Exchange mail backup job starts.
 */
public class StartBackupRequest extends BaseLogFile
{
    private static final String logStartBackupPath = AppConstants.msExchangeMailDir + "LogStartBackup." + "obc";

    public StartBackupRequest(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return logStartBackupPath + buildQuery();
    }
}
