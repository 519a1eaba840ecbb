package unnamed;

/**
 * Asks for the files the server holds of a System State backup set.
 */
public class GetFileListEntry extends GetFileListRequest3
{
    /**
     * The path is fixed once; buildQuery's query is appended again on every call.
     */
    private static final String getFileListPath = AppConstants.systemStateDir + "GetFileList." + "obc";

    public GetFileListEntry(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        return getFileListPath + buildQuery();
    }
}
