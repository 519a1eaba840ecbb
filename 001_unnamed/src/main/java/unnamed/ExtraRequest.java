package unnamed;

/**
 * Tells the server to copy files it holds to a new place (CopyFile of the file backup).
 */
public class ExtraRequest extends BackupRequest
{
    private static final String copyFilePath = AppConstants.fileDir + "CopyFile." + "obc";

    public ExtraRequest(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // The service path (CopyFile.obc under the file directory) followed by buildQuery's
        // output.
        return copyFilePath + buildQuery();
    }
}
