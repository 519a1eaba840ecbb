package unnamed;

/**
 * The requests a backup job sends as it goes (logs, moved and updated files, permissions); the
 * jobs that build them by reflection hold them under this type.
 */
public abstract class BaseServerRequest extends BackupRequest
{
    /**
     * Every constructor passes its arguments unchanged to BackupRequest; the forms differ in
     * whether they take the long l, an extra string, and an AppContext.
     */
    public BaseServerRequest(String s, String s1, String s2, String s3, long l, AppContext c)
    {
        super(s, s1, s2, s3, l, c);
    }

    public BaseServerRequest(String s, String s1, String s2, String s3, long l, String s4, AppContext c)
    {
        super(s, s1, s2, s3, l, s4, c);
    }

    /**
     * This form takes a protocol and host instead of an AppContext.
     */
    public BaseServerRequest(String s, String s1, String s2, String s3, long l, String protocol, String host)
    {
        super(s, s1, s2, s3, l, protocol, host);
    }

    public BaseServerRequest(String s, String s1, String s2, String s3, String s4, AppContext c)
    {
        super(s, s1, s2, s3, s4, c);
    }
}
