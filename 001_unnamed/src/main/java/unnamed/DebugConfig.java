package unnamed;

/**
 * Debug output of the socket pool, on with -Dcom.ixdaria.debug=true.
 */
public class DebugConfig
{
	/**
	 * Fixed once this class is initialized; later reads see the same value.
	 */
	public static final boolean DEBUG = AppConfig.debugEnabled;
	/**
	 * Lower-case alias that always holds the same value as DEBUG.
	 */
	public static final boolean debug = DEBUG;
}
