package unnamed;

/**
 * Debug output of the file tables, on with -Dcom.ixdaria.debug=true.
 */
public class DebugFlags
{
	/**
	 * Copied once when this class is initialized; a later change to AppConfig.debugEnabled is not
	 * seen here.
	 */
	public static final boolean debug = AppConfig.debugEnabled;
}
