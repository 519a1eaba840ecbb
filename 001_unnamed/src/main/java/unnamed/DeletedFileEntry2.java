package unnamed;

/**
 * Tells the server which files and directories are gone (DeletedFile of the file backup). The
 * deleted-file requests of the other backup types extend it with their own service path.
 */
public class DeletedFileEntry2 extends BackupRequest
{
    /**
     * Built once: the files folder, then DeletedFile.obc. The query is added on each call.
     */
    private static final String deletedFilePath = AppConstants.fileDir + "DeletedFile." + "obc";

    public DeletedFileEntry2(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public String getServiceName()
    {
        return deletedFilePath + buildQuery();
    }
}
