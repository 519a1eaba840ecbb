package unnamed;

/**
 * Uploads new mails and folders of an MS Exchange mail (MAPI) backup.
 */
public class DirItem extends BaseServerRequest
{
    /**
     * Built once at class load: "NewFile.obc" under the MAPI mail folder.
     */
    private static final String newFilePath = AppConstants.mapiMailDir + "NewFile." + "obc";

    public DirItem(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // The upload path followed by the query string of this request.
        return newFilePath + buildQuery();
    }
}
