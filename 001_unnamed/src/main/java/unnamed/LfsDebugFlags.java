/*
 * Debug flag for the lfs code.
 */
package unnamed;

public interface LfsDebugFlags {
    /**
     * && binds tighter than ?:, so the flag is true when AppConfig.debug is on and the property is
     * unset; otherwise it is true only if the property equals "true", ignoring case.
     */
    public static final boolean lfsDebug = AppConfig.debug && System.getProperty("com.ixdaria.afc.io.lfs.debug") == null ?
            true : "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.lfs.debug"));
}
