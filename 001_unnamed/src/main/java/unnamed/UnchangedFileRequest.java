package unnamed;

/**
 * Tells the server to keep unchanged files of a file backup under this job by copying them.
 */
public class UnchangedFileRequest extends BackupRequest
{
    /**
     * Built once when the class loads, so a later change to AppConstants.fileDir is not seen here.
     */
    private static final String copyFilePath = AppConstants.fileDir + "CopyFile." + "obc";

    public UnchangedFileRequest(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // buildQuery's text is appended directly to the fixed service path. No separator is added
        // here.
        return copyFilePath + buildQuery();
    }
}
