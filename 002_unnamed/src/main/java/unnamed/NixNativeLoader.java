/*
 * Picks a Unix loader for the current system and, when asked, loads the matching native NixUtil
 * library once per class loader. create checks the force property first, then Linux, HP-UX, and
 * Solaris or BSD, and otherwise falls back to DefaultNixLoader.
 */
package unnamed;

public class NixNativeLoader
{
	/**
	 * Both flags read their system properties once at class load; only "true", in any case, sets
	 * them.
	 */
	protected static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.nix.NixUtil.debug"));
	protected static final boolean force = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.nix.DefaultUtil.force"));
	
	protected NixNativeLoader(boolean load)
	{
		if (load)
			loadNativeLibrary();
	}
	
	public static final NixNativeLoader create()
	{
		if (force )
		{
			return new DefaultNixLoader();
		}
		else if (SystemInfo.IS_LINUX) 
		{
			return new LinuxNixLoader();
		}		
		else if (SystemInfo.IS_HPUX) 
		{
			return new HpuxNixLoader(true);
		}		
		else if (SystemInfo.IS_SOLARIS || SystemInfo.IS_BSD) 
		{
			// Solaris and BSD use this base class itself, with the library loaded.
			return new NixNativeLoader(true);
		}
		else
		{
			return new DefaultNixLoader();
		} 
	}

	/**
	 * Synchronized and guarded by loaded, so concurrent or repeated calls load the library only
	 * once. Since loaded is set only after System.loadLibrary returns, a failed load is tried
	 * again on the next call.
	 */
	private static final synchronized void loadNativeLibrary() 
	{
    	if (!loaded)
    	{
    		// The name is "NixUtil" plus an OS part and an arch part: Linux on x64 gives
    		// "NixUtilLinX64", which System.loadLibrary maps to libNixUtilLinX64.so.
    		String lib = "NixUtil";
    		
    		if (SystemInfo.IS_BSD) // *BSD
    		{
    			lib += "Bsd"; 
    		}
    		else if (SystemInfo.IS_SOLARIS) 
    		{
    			lib += "Sol";
    		}
    		else if (SystemInfo.IS_HPUX) 
    		{
    			lib += "Hpx";
    		}
    		else if (SystemInfo.IS_LINUX) 
    		{
    			lib += "Lin";
    		}
    		else 
    		{
    			// An unknown OS, or below an unknown architecture, throws SecurityException before
    			// any library is loaded.
    			throw new SecurityException("[NixUtil] os.name='" + SystemInfo.OS_NAME + "' os.arch='" + SystemInfo.OS_ARCH + "' not supported"); 
    		}
    		
    		if (SystemInfo.IS_PPC) // Power PC
    		{
    			lib += "Ppc";
    		}
    		else if (SystemInfo.IS_PPC64) // Power PC64
    		{
    			lib += "Ppc64";
    		}
    		else if (SystemInfo.IS_ITANIUM) // Itanium
    		{
    			lib += "I64";
    		}
    		else if (SystemInfo.IS_X64) // EM64T/AMD64 
    		{
    			lib += "X64";
    		}
    		else if (SystemInfo.IS_X86) // X86
    		{
    			lib += "X86";
    		}
    		else if (SystemInfo.IS_ARM) // ARM
    		{
    			lib += "Arm";
    		}
    		else 
    		{
    			throw new SecurityException("[NixUtil] os.name='" + SystemInfo.OS_NAME + "' os.arch='" + SystemInfo.OS_ARCH + "' not supported"); 
    		}  		
    		
        	System.loadLibrary(lib);
        	loaded = true;
    	}
    } 	
	
	private static boolean loaded = false;	
}
