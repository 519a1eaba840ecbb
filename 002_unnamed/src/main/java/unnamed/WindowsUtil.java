package unnamed;

import com.ixdaria.afc.util.WinFileList;
import com.ixdaria.afc.util.WinFileList$WinFile;

import java.io.IOException;
import java.util.Vector;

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

	// The Windows API calls, all made by the native library.

	public native void enableBackupPrivilege();

	public native void enableRestorePrivilege();

	/** opens a file with backup semantics, so that a file in use can be read */
	public native long openFile(String path);

	public native int read(long handle, byte[] buffer, int offset, int length);

	public native long skip(long handle, long bytes);

	public native void closeFile(long handle);

	public native String getRegistryString(String keyPath);

	public native long getRegistryDWORD(String keyPath);

	public native String readRegistryValue(String keyPath, String valueName);

	/** the values and sub keys (RegistryValue) under a key, or null */
	public native Vector getRegistrySubEntries(String keyPath);

	public native RegistryValue getRegistryValue(String keyPath);

	/** a path with its %VARIABLES% expanded */
	public native String CovertEnvPathToFilePath(String path);

	public native String searchPathFromLibrary(String fileName);

	public native String getLinkTarget(String path);

	public native String getUNC(String path);

	public native void netUse(String resource, String user, String password) throws IOException;

	public native int getFileAttr(String path) throws IOException;

	public native String getWinSecurityDescriptor(String path, Object ownerCache) throws IOException;

	/** the descriptor alone, for a root or a special path */
	public native void setSecurityDescriptor(String path, String descriptor);

	public native void setFileAttrWithSecurityDescriptor(String path, String descriptor, int attributes);

	public native void setLastModified(String path, long time);

	public native WinFileList$WinFile File(String path);

	/** lists a folder into the list, and with recursive its subfolders; with attributes their attributes and descriptors */
	public native void Ard(String path, boolean recursive, boolean attributes, WinFileList list, Object ownerCache) throws IOException;

	/** lists a folder into the list */
	public native void Drd(String path, WinFileList list, Object ownerCache) throws IOException;

	public native boolean isOptionEnabled();

	public native boolean setOptionEnabled(boolean enabled);

	public final void setRootSecurityDescriptor(String path, String descriptor) { setSecurityDescriptor(path, descriptor); }
	public final void Nrd(String path, String descriptor) { setSecurityDescriptor(path, descriptor); }
	public final void listRecursive(String path, boolean recursive, boolean attributes, WinFileList list, Object ownerCache) throws IOException { Ard(path, recursive, attributes, list, ownerCache); }
	public final void listDirectory(String path, WinFileList list, Object ownerCache) throws IOException { Drd(path, list, ownerCache); }

    private static boolean loaded = false;    
}
