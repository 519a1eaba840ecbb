package unnamed;

/**
 * A cookie the server set on a reply. Its name=value pair names the server that answered, and
 * later requests send it back to reach the same one; the attributes are not kept.
 */
public class Cookie
{
    private String map;

    /**
     * Only the name=value pair is kept; expire, path, domain and secure are dropped.
     */
    public Cookie(String map, String expire, String path, String domain, boolean secure)
    {
        this.map = map;
    }

    public final String getServerName()
    {
        return map;
    }
}
