package unnamed;

/**
 * Makes sure the platform is detected before a platform flag is read: AppConfig reads the
 * platform once, when it is loaded.
 */
public class OsDetector
{
	public static final boolean init()
	{
		return AppConfig.isWindows;
	}
}
