package unnamed;

/**
 * Tells the server which mails and folders of an MS Exchange mail (MAPI) backup are gone.
 */
public class CalendarItem extends BaseServerRequest
{
    private static final String deletedFilePath = AppConstants.mapiMailDir + "DeletedFile." + "obc";

    public CalendarItem(String s, String s1, String s2, String s3, int i, AppContext c)
    {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName()
    {
        // The service path is DeletedFile.obc under the MAPI mail directory, followed by the
        // query.
        return deletedFilePath + buildQuery();
    }
}
