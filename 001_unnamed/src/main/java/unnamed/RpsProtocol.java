package unnamed;

/**
  * <p>
  * Holds the RPS debug flag.
  *
  */
public interface RpsProtocol
{
    /**
     * True if the debug property is "true", or if it is unset and global debugging is on.
     */
    public static final boolean debugEnabled = 
    (
        AppConfig.afcDebugEnabled && System.getProperty("com.ixdaria.afc.net.rps.debug") == null
    ) ? true : "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.net.rps.debug"));

    // the names the RPS classes read for this flag
    public static final boolean DEBUG = debugEnabled;
    public static final boolean debug = debugEnabled;
    public static final boolean debugMode = debugEnabled;
}
