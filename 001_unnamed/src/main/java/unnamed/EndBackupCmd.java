package unnamed;

/**
 * Tells the server that a MySQL backup job has ended, with its stop status.
 */
public class EndBackupCmd extends EndBackupRequest2
{
    private static final String endBackupPath = AppConstants.mysqlDir + "EndBackup." + "obc";

    public EndBackupCmd(String s, String s1, String s2, String s3, int i, String s4, AppContext c)
    {
        super(s, s1, s2, s3, i, s4, c);
    }

    public final String getServiceName()
    {
        return endBackupPath + buildQuery();
    }
}
