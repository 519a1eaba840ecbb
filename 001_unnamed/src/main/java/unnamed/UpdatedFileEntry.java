package unnamed;

/**
 * Uploads updated files of a backup set's test run.
 */
public class UpdatedFileEntry extends BackupRequest
{
    /**
     * Fixed once at class load. The query is appended later for each request.
     */
    private static final String updatedFilePath = AppConstants.fileDir + "UpdatedFile." + "obc";

    public UpdatedFileEntry(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return updatedFilePath + buildQuery();
    }
}
