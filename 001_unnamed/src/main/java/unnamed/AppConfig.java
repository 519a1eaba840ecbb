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
	public static final boolean isWindowsNtFamily = (isWindows && !isWindows9x);
	/**
	 * As above, and also excludes isWindowsNt.
	 */
	public static final boolean isWindowsPostNt = (isWindows && !isWindows9x && !isWindowsNt);
	/**
	 * As above, and also excludes isWindows2000.
	 */
	public static final boolean isWindowsPost2000 = (isWindows && !isWindows9x && !isWindowsNt && !isWindows2000);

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

	/**
	 * True when the OS version is major.minor or later. The parts are compared as numbers, so
	 * "10.10" counts as later than "10.2".
	 */
	public static final boolean isOsVersionAtLeast(int major, int minor)
	{
		String[] parts = osVersion.split("\\.");
		try
		{
			int actualMajor = Integer.parseInt(parts[0].trim());
			int actualMinor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D.*$", "")) : 0;
			return actualMajor > major || (actualMajor == major && actualMinor >= minor);
		}
		catch (NumberFormatException e)
		{
			return osVersion.compareTo(major + "." + minor) >= 0;
		}
	}
    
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

	// The names the callers read for the flags above. Each spelling is the same flag.
	public static final boolean IS_WINDOWS = isWindows;
	public static final boolean windows = isWindows;
	public static final boolean IS_WINDOWS_LEGACY = isWindows9x;
	public static final boolean isLegacyWindows = isWindows9x;
	public static final boolean isVista = isWindowsVista;
	public static final boolean IS_MAC = isMac;
	public static final boolean isMacOs = isMac;
	public static final boolean macOs = isMac;
	public static final boolean IS_LINUX = isLinux;
	public static final boolean IS_SOLARIS = isSolaris;
	public static final boolean IS_UNIX = isUnix;
	public static final boolean isHpux = isHpUx;
	public static final boolean netware = isNetWare;

	/**
	 * Neither Windows, Mac nor a Unix-like system (e.g. NetWare): no native file layer serves it.
	 */
	public static final boolean isOtherOs = !isWindows && !isMac && !isUnixLike;
	public static final boolean IS_OTHER_PLATFORM = isOtherOs;
	public static final boolean isSpecialOs = isOtherOs;
	public static final boolean isNixUnsupported = isOtherOs;
	public static final boolean isNonUnix = isOtherOs;

	/**
	 * Where the symbolic-link options of a backup set are not offered.
	 */
	public static final boolean isNoLinkSupport = isWindows || isOtherOs;

	/**
	 * Whether this VM runs 64-bit code, so that it can load only 64-bit native libraries. Read
	 * from the VM's data model; isBit64 above knows only the older 64-bit architecture names.
	 */
	public static final boolean is64Bit = "64".equals(System.getProperty("sun.arch.data.model")) || isBit64;

	/**
	 * A VM without JNI (Microsoft's) cannot load the Notes/Domino library.
	 */
	public static final boolean IS_INVALID_VM = javaVendor.startsWith("Microsoft");

	// The Windows native layer (WindowsUtil, MAPI) is loaded on Windows only.
	public static final boolean useWindowsNative = isWindows;
	public static final boolean useWindowsApi = isWindows;
	public static final boolean isWindowsNative = isWindows;
	public static final boolean isNativeLoadEnabled = isWindows;
	public static final boolean exchangeEnabled = isWindows;
	public static final boolean exchangeLocal = false;
	public static final boolean sqlNodeEnabled = isWindows;

	// Security descriptors (ACLs) exist on the NT family of Windows only.
	public static final boolean windowsAcl = isWindowsNtFamily;
	public static final boolean aclEnabled = isWindowsNtFamily;
	public static final boolean HAS_SECURITY_DESCRIPTOR = isWindowsNtFamily;
	public static final boolean isWinSecuritySupported = isWindowsNtFamily;
	public static final boolean nativeAclSupported = isWindowsNtFamily;

	// Volume shadow copies exist from Windows XP and 2003 on.
	public static final boolean shadowCopySupported = isWindowsPost2000;
	public static final boolean isShadowCopySupported = isWindowsPost2000;
	public static final boolean shadowCopyAllowed = isWindowsPost2000;

	// Windows paths: drive letters, a case-insensitive file system, Outlook data under AppData
	// from Vista on.
	public static final boolean usesDriveLetters = isWindows;
	public static final boolean windowsDriveRoot = isWindows;
	public static final boolean drivePathStyle = isWindows;
	public static final boolean caseInsensitive = isWindows;
	public static final boolean ignoreCase = isWindows;
	public static final boolean isCaseInsensitive = isWindows;
	public static final boolean useAppDataForOutlook = isWindowsVista;

	// debug output, on with -Dcom.ixdaria.debug=true
	public static final boolean DEBUG = debugEnabled;
	public static final boolean debug = debugEnabled;
	public static final boolean debugMode = debugEnabled;
	public static final boolean VERBOSE = debugEnabled;

	// Options the client offers no setting for; each stays at its plain behaviour.
	public static final boolean gcEnabled = false;
	public static final boolean periodicGc = false;
	public static final boolean quiet = false;
	public static final boolean readOnly = false;
	public static final boolean restricted = false;
	public static final boolean skipFilePermissions = false;
	public static final boolean hideZipOption = false;
	public static final boolean skipBackupPrivilege = false;
	public static final boolean scanShares = false;
	public static final boolean recursiveList = false;
	public static final boolean COMPARE_PERMISSION_LENGTH = false;
	public static final boolean KEEP_EXISTING = false;
	public static final boolean PRELOAD_APP_DIR = false;

	// the product, as named in the start message of every job
	public static final String id = "OBM";
	public static final String appName = id;
	public static final String appId = id;

	public static final String getVersion()
	{
		return Constants.VERSION;
	}

	public static final String getVersionString()
	{
		return getVersion();
	}

	/**
	 * The build is named by its version; no separate build date is kept.
	 */
	public static final String getBuildDate()
	{
		return getVersion();
	}

	public static final String getHostName()
	{
		return getLocalHostName();
	}

	public static final String getUserName()
	{
		return userName;
	}

	/**
	 * The client always runs as a desktop or command-line client, never as a server.
	 */
	public static final boolean isServerMode()
	{
		return false;
	}
}
