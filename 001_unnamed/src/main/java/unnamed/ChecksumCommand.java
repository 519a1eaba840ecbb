/*
 * Builds the service request that fetches a checksum: a fixed path plus a query built from the
 * request parameters.
 */
package unnamed;

public class ChecksumCommand extends BackupRequest
{

    /**
     * The base path followed by "GetChecksum.obc"; getServiceName appends the query string.
     */
    private static final String commandPrefix = (new StringBuffer()).append(Constants.BASE_PATH).append("GetChecksum.").append("obc").toString();

    public ChecksumCommand(String s, String s1, String s2, String s3, String s4, int i, AppContext appcontext, String s5)
    {
        super(s, s1, s2, s3, i, appcontext);
        setParameter("OTHERS", s4);
        // Only "I" adds CHECKSUM=LAST; any other value, null included, leaves it unset.
        if("I".equals(s5))
            setParameter("CHECKSUM", "LAST");
    }

    public final String getServiceName()
    {
        // buildQuery runs on each call, so parameters set after construction are included.
        return (new StringBuffer()).append(commandPrefix).append(buildQuery()).toString();
    }
}
