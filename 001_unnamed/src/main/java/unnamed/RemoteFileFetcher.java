package unnamed;

/**
 * Asks for the files the server holds of a Lotus Domino or MS SQL Server backup set.
 */
public class RemoteFileFetcher extends GetFileListRequest3
{
    /**
     * Under dominoDir rather than baseDir. The query comes from buildQuery.
     */
    private static final String getFileListPath = AppConstants.dominoDir + "GetFileList." + "obc";

    public RemoteFileFetcher(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return getFileListPath + buildQuery();
    }
}
