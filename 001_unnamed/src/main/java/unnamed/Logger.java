package unnamed;

/**
 * Static debug log to standard output: nothing is printed unless debug is on (the com.ixdaria.debug
 * property, or the debug mode a program is started in).
 */
public class Logger
{
	/**
	 * Public and not final, so debug can be turned on or off while running.
	 */
	public static boolean debug = AppConfig.debugEnabled;

	private Logger()
	{
	}

	public static final void log(String source, String message, String detail)
	{
		if (debug)
			System.out.println(DateUtil.getTimestamp() + " [" + source + "] " + message + (detail == null ? "" : " " + detail));
	}

	public static final void log(String source, String message) { log(source, message, null); }
	public static final void log(String message) { log("", message, null); }
	public static final void debug(String source, String message, String detail) { log(source, message, detail); }
	public static final void debug(String source, String message) { log(source, message, null); }
	/**
	 * Prints as "[compare] first <> second" after the timestamp.
	 */
	public static final void logComparison(String first, String second) { log("compare", first, "<> " + second); }
}
