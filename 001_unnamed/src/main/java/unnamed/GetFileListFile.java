package unnamed;

/**
 * Asks for the files the server holds of a Lotus Notes backup set.
 */
public class GetFileListFile extends GetFileListRequest3
{
    /**
     * The path is built once; the query is added fresh on each call.
     */
    private static final String getFileListPath = AppConstants.notesDir + "GetFileList." + "obc";

    public GetFileListFile(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return getFileListPath + buildQuery();
    }
}
