package unnamed;

/**
 * Asks for the server's file list of a backup set (GetFileList, at the base path like the test
 * upload's other requests) during a test upload. It goes straight to the host given, without the
 * settings' proxies.
 */
public class RemoteListCmd extends BackupRequest
{
    /**
     * Under baseDir, like the purge request. The query comes from buildQuery of BackupRequest.
     */
    private static final String listPath = AppConstants.baseDir + "GetFileList." + "obc";

    public RemoteListCmd(String loginName, String password, String backupSetId, String job, int seq, String protocol, String host)
    {
        super(loginName, password, backupSetId, job, seq, protocol, host);
    }

    public String getServiceName()
    {
        return listPath + buildQuery();
    }
}
