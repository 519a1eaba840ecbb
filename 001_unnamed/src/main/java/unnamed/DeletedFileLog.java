package unnamed;

/**
 * Tells the server which mails of an MS Exchange mail backup are gone.
 */
public class DeletedFileLog extends BackupRequest
{
    private static final String deletedFilePath = AppConstants.msExchangeMailDir + "DeletedFile." + "obc";

    public DeletedFileLog(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return deletedFilePath + buildQuery();
    }
}
