package unnamed;

/**
 * Tells the server that a Lotus Notes backup job starts.
 */
public class LogStartBackupEntry extends BaseLogFile
{
    private static final String logStartBackupPath = AppConstants.notesDir + "LogStartBackup." + "obc";

    public LogStartBackupEntry(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // The service path, followed by the query built from the constructor's values.
        return logStartBackupPath + buildQuery();
    }
}
