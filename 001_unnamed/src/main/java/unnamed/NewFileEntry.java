package unnamed;

/**
 * Uploads new files of a backup set's test run.
 */
public class NewFileEntry extends BackupRequest
{
    private static final String newFilePath = AppConstants.fileDir + "NewFile." + "obc";

    public NewFileEntry(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // The request's query is appended directly to the NewFile.obc path.
        return newFilePath + buildQuery();
    }
}
