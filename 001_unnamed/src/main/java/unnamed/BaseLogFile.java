package unnamed;

/**
 * Tells the server that a backup job starts: LogStartBackup of the file backup. The start
 * requests of the other backup types extend it with their own service path.
 */
public class BaseLogFile extends BackupRequest
{
    /**
     * The path is fileDir followed by "LogStartBackup.obc"; getServiceName appends the query built
     * for each request.
     */
    private static final String logStartPath = AppConstants.fileDir + "LogStartBackup." + "obc";

    public BaseLogFile(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public String getServiceName()
    {
        return logStartPath + buildQuery();
    }
}
