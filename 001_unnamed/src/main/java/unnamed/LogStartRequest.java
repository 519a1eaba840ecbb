package unnamed;

import java.io.InputStream;

/**
 * Tells the server that an MS SQL Server backup job starts.
 */
public class LogStartRequest extends BaseLogFile
{
    private static final String logStartBackupPath = AppConstants.mssqlDir + "LogStartBackup." + "obc";

    public LogStartRequest(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return logStartBackupPath + buildQuery();
    }

    public final InputStream send()
    {
        return openStream();
    }
}
