package unnamed;

/**
 *
 *A Windows specific utility class 
 *
 */

public class WindowsUtil
{
	public WindowsUtil()
	{
		// Fails before any library load on other systems.
		if (!SystemInfo.IS_WINDOWS)
			throw new UnsatisfiedLinkError("[WindowsUtil] Not Windows");
		loadWinLibrary();
	}		

	private static final synchronized void loadWinLibrary() 
	{
    	if (!loaded)
    	{
    		// The 64- or 32-bit library is chosen from the JVM's reported bitness.
    		if (SystemInfo.IS_64BIT)
    		{
    			System.loadLibrary("WinUtil64");
    		}
    		else 
    		{
    			System.loadLibrary("WinUtil32");
    		}
        	loaded = true;
    	}
    }

	public native boolean mo(String path);
	
	public native boolean oo(String path);

	public native boolean qo(String path);

    private static boolean loaded = false;    
}
