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
}
