package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 *
 * The AppConfig provides the settings of the client machine. Easier to access from elsewhere.
 * 
 */
public class AppConfig
{
	// This is Java version and platform information
	public static final String javaVersion = System.getProperty ("java.version");
	/**
	 * Every flag below assumes these properties are set. A null os.arch, os.name or os.version
	 * fails class initialisation.
	 */
	public static final String javaVendor = System.getProperty ("java.vendor");

	/**
	 * These only match the old "1.x" numbering. A version such as "11.0.2" sets none of them.
	 */
	public static final boolean isJava11 = javaVersion.startsWith ("1.1");
	public static final boolean isJava12 = javaVersion.startsWith ("1.2");
	public static final boolean isJava13 = javaVersion.startsWith ("1.3");
	public static final boolean isJava14 = javaVersion.startsWith ("1.4");
	public static final boolean isJava15 = javaVersion.startsWith ("1.5");
	public static final boolean isJava16 = javaVersion.startsWith ("1.6");

	// system information
	public static final String userName = System.getProperty ("user.name");

	public static final String osArch = System.getProperty ("os.arch");
	public static final boolean isI386 = osArch.equals ("i386");
	public static final boolean isAmd64 = osArch.equals ("amd64");
	public static final boolean isX86_64 = osArch.equals ("x86_64");
	/**
	 * Suffix match, so "i386", "i686" and "x86" are true here, while "amd64" and "x86_64" are not.
	 */
	public static final boolean isX86 = osArch.endsWith ("86");
	public static final boolean isX64 = isAmd64 || isX86_64;

	public static final boolean isPpc = osArch.equals ("ppc");
	public static final boolean isPpc64 = osArch.equals ("ppc64");
	public static final boolean isIa64 = osArch.toLowerCase().startsWith ("ia64");
	public static final boolean isArm = osArch.startsWith ("arm");

	/**
	 * Also true for any arch that contains "sparcv9" anywhere, and for ia64 variants in any case.
	 */
	public static final boolean isBit64 = isAmd64 || osArch.indexOf ("sparcv9") != -1 || isX86_64 || isPpc64 || isIa64;

	public static final String userHome = System.getProperty ("user.home");
	public static final String userDir = System.getProperty ("user.dir");

	// operating system information
	public static final String osName = System.getProperty ("os.name");
	public static final String osVersion = System.getProperty ("os.version");

	// windows
	public static final boolean isWindows = osName.startsWith ("Windows");

	public static final boolean isWindows95 = (isWindows && osName.indexOf ("95") != -1);
	public static final boolean isWindows98 = (isWindows && osName.indexOf ("98") != -1);
	public static final boolean isWindowsMe = (isWindows && osName.indexOf ("Me") != -1);

	public static final boolean isWindows9x = (isWindows95 || isWindows98 || isWindowsMe);

	/**
	 * An "NT" name with os.version "6..." counts as isWindowsVista, not here.
	 */
	public static final boolean isWindowsNt = (isWindows && osName.indexOf ("NT") != -1 && !osVersion.startsWith("6"));

	public static final boolean isWindows2000 = (isWindows && osName.indexOf ("2000") != -1);

	public static final boolean isWindowsXp = (isWindows && osName.indexOf ("XP") != -1);
	/**
	 * For Windows 2003 Server
	 */
	public static final boolean isWindows2003 = (isWindows && osName.indexOf ("2003") != -1);

	/**
	 * Any Windows reporting version 6.x is treated as Vista and shown as "Windows Vista".
	 */
	public static final boolean isWindowsVista = (isWindows && osVersion.startsWith("6"));    
	public static final String windowsDisplayName = (isWindowsVista? "Windows Vista" : osName);

	/**
	 * True for every Windows except 95, 98 and Me.
	 */
	public static final boolean isWindowsNonNt = (isWindows && !isWindows9x);
	/**
	 * As above, and also excludes isWindowsNt.
	 */
	public static final boolean isWindowsNonNtNo2000 = (isWindows && !isWindows9x && !isWindowsNt);
	/**
	 * As above, and also excludes isWindows2000.
	 */
	public static final boolean isWindowsNonNtNo2000Xp = (isWindows && !isWindows9x && !isWindowsNt && !isWindows2000);

	// awt headless mode
	public static final String headlessProperty = System.getProperty ("java.awt.headless");
	/**
	 * Unset means false. Locale.US keeps the lower-casing independent of the default locale.
	 */
	public static final boolean isHeadless = (headlessProperty != null) && (headlessProperty.toLowerCase (Locale.US).equals("true"));

	// mac os
	public static final boolean isMac = System.getProperty ("os.name").startsWith ("Mac");

	public static final boolean isMacOs102 = isMac && osVersion.startsWith("10.2");
	public static final boolean isMacOs103 = isMac && osVersion.startsWith("10.3");
	public static final boolean isMacOs104 = isMac && osVersion.startsWith("10.4");
    
	// novell netware
	public static final boolean isNetWare = osName.startsWith ("NetWare");

	// bsd
	public static final boolean isFreeBsd = osName.startsWith ("FreeBSD");
	/**
	 * Matches "BSD" anywhere in the name. isUnixLike below uses only isFreeBsd.
	 */
	public static final boolean isBsd = (osName.indexOf ("BSD") != -1);

	// linux
	public static final boolean isLinux = osName.startsWith ("Linux");

	// unix
	public static final boolean isSolaris = osName.startsWith ("Solaris");
	public static final boolean isSunOs = osName.startsWith ("SunOS");
	public static final boolean isAix = osName.startsWith ("AIX");
	public static final boolean isHpUx = osName.startsWith ("HP-UX");
	public static final boolean isUnixSysV = osName.startsWith ("UNIX_SV");

	public static final boolean isUnix = (osName.startsWith ("Unix") || isSolaris || isSunOs || isAix || isHpUx || isUnixSysV);
	/**
	 * Other BSDs, NetWare and Mac are not counted here.
	 */
	public static final boolean isUnixLike = (isFreeBsd || isLinux || isUnix);

	// third party and application specific system properties
	public static final boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty ("com.ixdaria.debug"));
	/**
	 * An unset afc property follows debugEnabled. Once set, only its own "true" (any case) enables
	 * it, even when debugEnabled is on.
	 */
	public static final boolean afcDebugEnabled = (debugEnabled && (System.getProperty ("com.ixdaria.afc.debug") == null)) ? true : "true".equalsIgnoreCase(System.getProperty ("com.ixdaria.afc.debug"));

	// os description
	public static final String osDescription = (isWindows) ? windowsDisplayName : osName + " " + osVersion;

	/**
	 * Both caches are read and written only inside the synchronized getters, under the class lock.
	 */
	private static String cachedLocalHostName = null;

	private static String cachedLocalHostAddress = null;

	/**
	 * 
	 * @return String - the local host's name
	 */
	public static final synchronized String getLocalHostName()
	{
		if (cachedLocalHostName != null) {
			return cachedLocalHostName;
		}
		// The default is stored before the lookup, so a failed lookup is cached and never retried.
		cachedLocalHostName = "localhost";
		try {
			String local = InetAddress.getLocalHost().getHostName();
			InetAddress[] addresses = InetAddress.getAllByName(local);
			for(int i=0; addresses != null && i < addresses.length; i++) {
				String hostName = addresses[i].getHostName();
				String address = addresses[i].getHostAddress();
				if ("localhost".equals(hostName) || "localhost.localdomain".equals(hostName)) {
					continue;
				}
				cachedLocalHostName = hostName;
				if ("127.0.0.1".equals(address)) {
					continue;
				}					
				break;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return cachedLocalHostName;
	}

	/**
	 * 
	 * @return String - the local host's address
	 */
	public static final synchronized String getLocalHostAddress()
	{
		if (cachedLocalHostAddress != null) {
			return cachedLocalHostAddress;
		}
		// The default is cached before the lookup, so failure is never retried.
		cachedLocalHostAddress = "127.0.0.1";
		try {
			String local = InetAddress.getLocalHost().getHostName();
			InetAddress[] addresses = InetAddress.getAllByName(local);
			for(int i=0; addresses != null && i < addresses.length; i++) {
				String address = addresses[i].getHostAddress();
				if ("127.0.0.1".equals(address)) {
					continue;
				}
				cachedLocalHostAddress = address;
				break;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return cachedLocalHostAddress;
	}
	
	/**
	 * @return Whether the process is running as the system account.
	 */
	public static final boolean isRunningAsSystem()
	{
		// The Vista branch compares case-insensitively to host name plus "$", e.g. "PC1$". The
		// first call may trigger a name lookup.
		return (isWindows && userName.equals("SYSTEM")) ||  // Windows 9X, NT, 2000, XP & 2003
               (isWindowsVista && userName.equalsIgnoreCase(getLocalHostName() + "$")); // Windows Vista
	}
}
