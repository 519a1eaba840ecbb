package unnamed;

/**
 * Makes sure the platform has been detected (AppConfig loaded) before a platform test is made.
 */
public class OsDetector
{
	private static String osName;

	public static final void init()
	{
		// The name is copied only while none is held; if AppConfig gave null, it is read again on
		// the next call.
		if (osName == null)
		{
			osName = AppConfig.osName;
		}
	}
}
