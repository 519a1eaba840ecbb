package unnamed;

/**
 * Uploads new files and directories (NewFile of the file backup), one FILEn record each. The
 * new-file requests of the other backup types extend it with their own service path.
 */
public class BackupBlockImpl extends BaseServerRequest
{
    /**
     * The new-file requests of the other types give their own path in place of this one.
     */
    private static final String newFilePath = AppConstants.fileDir + "NewFile." + "obc";

    public BackupBlockImpl(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    /**
     * A block made before (CreateTestBlock), sent by a test upload straight to the host given:
     * the records come from setDataStream.
     */
    public BackupBlockImpl(String s, String s1, String s2, String s3, int i, String protocol, String host)
    {
        super(s, s1, s2, s3, i, protocol, host);
    }

    public String getServiceName()
    {
        // The service is the NewFile path followed by what buildQuery gives.
        return newFilePath + buildQuery();
    }
}
