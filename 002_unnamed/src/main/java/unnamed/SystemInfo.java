/*
 * Detects the Java runtime, CPU architecture, operating system and debug switches from system
 * properties and exposes them as public static constants computed once when the class loads.
 * Static initialisers run in text order, so each derived flag reads only fields declared above it;
 * the upper-case names near the end are aliases of the same values. Two synchronized methods look
 * up the host name and address once and cache them in private static fields, and isRunningAsSystem
 * combines the cached host name with the user name.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

//===============================================================================
//
//  SystemInfo.java
//
//      An utilities class for OS or JAVA specific infomation.
//
//===============================================================================
public class SystemInfo
{
    //---------------------------------------------------------------------------
    //  JAVA Information
    //---------------------------------------------------------------------------
    final static public String JAVA_VERSION = System.getProperty("java.version");
    final static public String JAVA_VENDOR  = System.getProperty("java.vendor");
    /**
     * Matched by version prefix, so a version string such as "1.5.0_22" sets isJava15 only.
     */
    final static public boolean isJava11    = JAVA_VERSION.startsWith("1.1");
    final static public boolean isJava12    = JAVA_VERSION.startsWith("1.2");
    final static public boolean isJava13    = JAVA_VERSION.startsWith("1.3");
    final static public boolean isJava14    = JAVA_VERSION.startsWith("1.4");
    final static public boolean isJava15    = JAVA_VERSION.startsWith("1.5");
    final static public boolean isJava16    = JAVA_VERSION.startsWith("1.6");
    //---------------------------------------------------------------------------
    //  User Information
    //---------------------------------------------------------------------------
    final static public String USER_NAME  = System.getProperty("user.name");
    //---------------------------------------------------------------------------
    //  System Information about CPU
    //---------------------------------------------------------------------------
    final static public String  OS_ARCH     = System.getProperty("os.arch");
    /**
     * These flags compare os.arch exactly, so "amd64" and "x86_64" are told apart and isX64 below
     * joins them.
     */
    final static public boolean isI386      = OS_ARCH.equals("i386");
    final static public boolean isAmd64     = OS_ARCH.equals("amd64");
    final static public boolean isX86_64    = OS_ARCH.equals("x86_64");
    /**
     * A suffix test, so "i386", "i686" and "x86" all count while "x86_64" does not.
     */
    final static public boolean isX86       = OS_ARCH.endsWith("86"); // i386/i486/i586/...
    final static public boolean isX64       = isAmd64 || isX86_64;
    final static public boolean isPpc       = OS_ARCH.equals("ppc");
    final static public boolean isPpc64     = OS_ARCH.equals("ppc64");
    /**
     * Lowercased before the test, so "IA64" and "ia64n" both match.
     */
    final static public boolean isIa64      = OS_ARCH.toLowerCase().startsWith("ia64"); // Itanium (I64)
    final static public boolean isArm       = OS_ARCH.startsWith("arm");
    /**
     * True for amd64, x86_64, ppc64, Itanium, or any architecture containing "sparcv9".
     */
    final static public boolean isBit64     = isAmd64 || OS_ARCH.indexOf("sparcv9") != -1 || isX86_64
                                              || isPpc64 || isIa64;
    //---------------------------------------------------------------------------
    //  System Information about OS
    //---------------------------------------------------------------------------
    final static public String  USER_HOME   = System.getProperty("user.home");
    final static public String  USER_DIR    = System.getProperty("user.dir");
  
    final static public String  OS_NAME                 = System.getProperty("os.name");
    final static public String  OS_VERSION              = System.getProperty("os.version");
    /**
     * Every Windows variant below also requires this prefix, so none of them can be true on
     * another system.
     */
    final static public boolean isWindows               = OS_NAME.startsWith("Windows");
    final static public boolean isWindows95             = isWindows && OS_NAME.indexOf("95") != -1;
    final static public boolean isWindows98             = isWindows && OS_NAME.indexOf("98") != -1;
    final static public boolean isWindowsMe             = isWindows && OS_NAME.indexOf("Me") != -1;
    final static public boolean isWindows9x             = isWindows95 || isWindows98 || isWindowsMe;
    /**
     * Needs "NT" in the OS name and an os.version not starting with "6", so version 6.x systems
     * fall under isWindowsVista instead.
     */
    final static public boolean isWindowsNt             = isWindows && OS_NAME.indexOf("NT") != -1 && !OS_VERSION.startsWith("6");
    final static public boolean isWindows2000           = isWindows && OS_NAME.indexOf("2000") != -1;
    final static public boolean isWindowsXp             = isWindows && OS_NAME.indexOf("XP") != -1;
    final static public boolean isWindows2003           = isWindows && OS_NAME.indexOf("2003") != -1;
    /**
     * Any Windows whose os.version starts with "6" counts, so "6.1" sets this flag as well as
     * "6.0".
     */
    final static public boolean isWindowsVista          = isWindows && OS_VERSION.startsWith("6");
    /**
     * On those version 6 systems the displayed name is fixed to "Windows Vista" whatever os.name
     * says.
     */
    final static public String  WINDOWS_DISPLAY_NAME    = (isWindowsVista ? "Windows Vista" : OS_NAME);
    final static public boolean isWindowsNtFamily       = isWindows && !isWindows9x;
    /**
     * Windows that is neither 9x nor NT, for example Windows 2000 or XP; isWindowsPost2000 also
     * excludes 2000.
     */
    final static public boolean isWindowsPostNt         = isWindows && !isWindows9x && !isWindowsNt;
    final static public boolean isWindowsPost2000       = isWindows && !isWindows9x && !isWindowsNt && !isWindows2000;
    // true only if value is "true"
    final static public String JAVA_AWT_HEADLESS        = System.getProperty("java.awt.headless");
    /**
     * Compared in the US locale, so any letter case of "true" enables headless mode and an absent
     * property leaves it false.
     */
    final static public boolean isHeadless              = JAVA_AWT_HEADLESS != null && JAVA_AWT_HEADLESS.toLowerCase(Locale.US).equals("true");
  
    final static public boolean isMac       = System.getProperty("os.name").startsWith("Mac");
    final static public boolean isMacOs102  = isMac && OS_VERSION.startsWith("10.2");
    final static public boolean isMacOs103  = isMac && OS_VERSION.startsWith("10.3");
    final static public boolean isMacOs104  = isMac && OS_VERSION.startsWith("10.4");

    final static public boolean isNetWare   = OS_NAME.startsWith("NetWare");
    final static public boolean isFreeBsd   = OS_NAME.startsWith("FreeBSD");
    /**
     * A substring test, so FreeBSD and any other OS name containing "BSD" set it.
     */
    final static public boolean isBsd       = OS_NAME.indexOf("BSD") != -1;
    final static public boolean isLinux     = OS_NAME.startsWith("Linux");
    
    final static public boolean isSolaris   = OS_NAME.startsWith("Solaris");
    final static public boolean isSunOs     = OS_NAME.startsWith("SunOS");
    final static public boolean isAix       = OS_NAME.startsWith("AIX"); // IBM AIX
    final static public boolean isHpUx      = OS_NAME.startsWith("HP-UX"); // Hewlett-Packard HP-UX
    final static public boolean isUnixSysV  = OS_NAME.startsWith("UNIX_SV"); // Unix System V
    /**
     * Covers names starting with "Unix" plus Solaris, SunOS, AIX, HP-UX and UNIX_SV, which isPosix
     * then joins with Linux and FreeBSD.
     */
    final static public boolean isUnix      = OS_NAME.startsWith("Unix") ||
                                              isSolaris || isSunOs || isAix || isHpUx || isUnixSysV;
    
    final static public boolean isPosix              = isFreeBsd || isLinux || isUnix;
    
    //---------------------------------------------------------------------------
    //  DEBUG Information
    //  ( Set by System properties )
    //---------------------------------------------------------------------------
    final static public boolean isDebug     = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.debug"));
    /**
     * Parsed as (isDebug and the second property unset) ? true : that property equals "true"
     * ignoring case. So with debug on and no second property it is true, and setting the second
     * property to "true" enables it even when debug is off.
     */
    final static public boolean isAfcDebug  = isDebug && System.getProperty("com.ixdaria.afc.debug") == null ? true : "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.debug"));
    
    //---------------------------------------------------------------------------
    //  Other information
    //---------------------------------------------------------------------------
    final static public String  OS_FULL_NAME  = (isWindows ? WINDOWS_DISPLAY_NAME : OS_NAME + " " + OS_VERSION);
    /**
     * Filled by the first call to getHostName2 or getHostAddress2 and never cleared, so a failed
     * lookup leaves the fallback value for the rest of the run.
     */
    private static String  hostNameCache = null;
    private static String  ipAddressCache = null;
    
    //---------------------------------------------------------------------------
    //  getHostName2 ()
    //
    //      Returns the first non-localhost host name of this machine (cached).
    //---------------------------------------------------------------------------
    static public final synchronized String getHostName2 ()
    {
        // The synchronized method and this cache check mean the name lookup runs at most once per
        // class load.
        if (hostNameCache != null)
        {
            return hostNameCache;
        }
        
        // Set default localhost first
        hostNameCache = "localhost";
        
        // Looks up every address registered for the local host name and keeps the first whose name
        // is not "localhost" or "localhost.localdomain".
        try
        {
          InetAddress  localaddr       = InetAddress.getLocalHost(); // get local host
          String       localHostName   = localaddr.getHostName();
          InetAddress  addrs[]         = InetAddress.getAllByName(localHostName);
          for (int i = 0; addrs != null && i < addrs.length; i++)
          {
            String hname =  addrs[i].getHostName();
            String hip = addrs[i].getHostAddress();
            // possible to have 2 more hosts and the first one is localhost
            if (!"localhost".equals(hname) && !"localhost.localdomain".equals(hname))
            {
                hostNameCache = hname;
                if (!"127.0.0.1".equals(hip))
                {
                    break;
                }
            }
          }
        }
        catch (UnknownHostException e)
        {
          // On a failed lookup the cached result stays "localhost".
          e.printStackTrace();
        }
        return hostNameCache;
    }
    
    //---------------------------------------------------------------------------
    //  getHostAddress2 ()
    //
    //      Returns the first non-loopback address of this machine (cached).
    //---------------------------------------------------------------------------
    static public final synchronized String getHostAddress2 ()
    {
        if (ipAddressCache != null)
        {
            return ipAddressCache;
        }
        
        // Set default localhost first
        ipAddressCache = "127.0.0.1";
        
        try
        {
          InetAddress  localaddr       = InetAddress.getLocalHost(); // get local host
          String       localHostName   = localaddr.getHostName();
          InetAddress  addrs[]         = InetAddress.getAllByName(localHostName);
          for (int i = 0; addrs != null && i < addrs.length; i++)
          {
            String hip = addrs[i].getHostAddress();
            if (!"127.0.0.1".equals(hip))
            {
                ipAddressCache = hip;
                break;
            }
          }
        }
        catch (UnknownHostException e)
        {
          e.printStackTrace();
        }
        return ipAddressCache;
    }
    
    //---------------------------------------------------------------------------
    //  isRunningAsSystem ()
    //
    //      For Microsoft Windows only
    //---------------------------------------------------------------------------
    static public final boolean isRunningAsSystem ()
    {
        // True when the user is "SYSTEM" on any Windows, or on a version 6 Windows when the user
        // name equals the host name plus "$" ignoring case, for example host "pc1" with user
        // "PC1$". The second test calls getHostName2 and so fills its cache.
        return ((isWindows && USER_NAME.equals("SYSTEM")) ||
                (isWindowsVista && USER_NAME.equalsIgnoreCase(getHostName2() + "$")));
    }
    

    //---------------------------------------------------------------------------
    //  The names the callers read for the flags above (each spelling is the same flag)
    //---------------------------------------------------------------------------
    final static public String  vendor       = JAVA_VENDOR;
    /**
     * Each of these constants copies a flag or value computed above, so reading either name gives
     * the same result.
     */
    final static public String  version      = JAVA_VERSION;
    final static public boolean IS_WINDOWS   = isWindows;
    final static public boolean IS_LINUX     = isLinux;
    final static public boolean IS_SOLARIS   = isSolaris;
    final static public boolean IS_HPUX      = isHpUx;
    final static public boolean IS_BSD       = isBsd;
    final static public boolean IS_X86       = isX86;
    final static public boolean IS_X64       = isX64;
    final static public boolean IS_PPC       = isPpc;
    final static public boolean IS_PPC64     = isPpc64;
    final static public boolean IS_ITANIUM   = isIa64;
    final static public boolean IS_ARM       = isArm;
    /**
     * Whether this VM runs 64-bit code (and so loads 64-bit native libraries only).
     */
    final static public boolean IS_64BIT     = "64".equals(System.getProperty("sun.arch.data.model")) || isBit64;
    /**
     * Same value as isDebug, so it follows the "true" debug system property.
     */
    final static public boolean DEBUG_DEFAULT = isDebug;
    /**
     * No platform the client runs on keeps it from making a local copy.
     */
    final static public boolean isRestrictedPlatform = false;
}
