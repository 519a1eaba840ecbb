/*
 * Prints debug messages tagged with a thread id to standard output when enabled.
 */
package unnamed;

public class DebugLog
{
	public DebugLog()
	{
	}

	// switch between print out and not
	public static boolean enabled = false;

	static
	{
		// Enabled at class load when the "debug" system property equals "true" in any case, e.g.
		// -Ddebug=TRUE.
		String debug = System.getProperty("debug");

		if ("true".equalsIgnoreCase(debug))
		{
			enabled = true;
		}
	}

	public static final void debugLog(String idThread, String msg)
	{

		if (enabled)
		{
			System.out.println("Debug: [" + idThread + "] " + msg);
		}
	}//

	public static final void log(String idThread, String msg)
	{
		debugLog(idThread, msg);
	}

	public static final void logInfo(String idThread, String msg)
	{
		debugLog(idThread, msg);
	}
}
