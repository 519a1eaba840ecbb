package unnamed;

import com.ixdaria.afc.util.nix.NixUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a backup InputStream that can read open file handles for backup
 * purpose only.
 */
public class BackupInputStream extends InputStream
{
	/**
	 * At most one native helper is set up for the platform; when none is, the stream falls back to
	 * FileInputStream.
	 */
	private static WindowsUtil windowsUtil = null;
	private static NixUtil nixUtil = null;
	private static MacUtil macUtil = null;

	private FileInputStream fileStream = null;
	private String fileName;
	private long windowsHandle;
	private WindowsFileHandle nixHandle;
	private long macHandle;
	private long macSecondaryHandle = 0;
	private String secondaryFileName;
	private long currentHandle;
	private long macDataSize;
	private long position = 0;
	private boolean locked = false;
	static
	{
		if (AppConfig.IS_WINDOWS && !AppConfig.IS_WINDOWS_LEGACY)
		{
			windowsUtil = new WindowsUtil();
		}
		else if (AppConfig.IS_LINUX || AppConfig.IS_SOLARIS || AppConfig.IS_UNIX)
		{
			nixUtil = NixUtil.getInstance();
		}
		else if (AppConfig.IS_MAC)
		{
			// The version check compares numbers, so "10.10" counts as later than "10.2" and gets a
			// MacUtil.
			if (AppConfig.isOsVersionAtLeast(10, 2))
			{
				macUtil = new MacUtil();
			}
		}

	}

	public BackupInputStream()
	{

	}

	public void enableBackupPrivilege()
	{
		if (windowsUtil != null)
		{
			windowsUtil.enableBackupPrivilege();
		}
	}

	public long getPosition()
	{
		return position;
	}

	/**
	 * Creates a BackupInputStream by opening a connection to an
	 * actual file, the file named by the file name in the 
	 * file system.
	 * @param fileName - the system-dependent file name
	 * @throws java.io.FileNotFoundException
	 */
	public BackupInputStream(String fileName) throws FileNotFoundException
	{
		// An empty secondary name means there is no secondary handle.
		this(fileName, "");
	}

	/**
	 * Creates a BackupInputStream by opening a connection to an
	 * actual file, the file named by the file name in the 
	 * file system.
	 * @param fileName - the system-dependent file name
	 * @param secondaryFileName - the file read after the first one on Mac, or ""
	 * @throws java.io.FileNotFoundException
	 */
	public BackupInputStream(String fileName, String secondaryFileName) throws FileNotFoundException
	{
		try
		{
			this.fileName = fileName;
			this.secondaryFileName = secondaryFileName;
			if (windowsUtil != null)
			{
				windowsHandle = windowsUtil.openFile(fileName);
			}
			else if (nixUtil != null)
			{
				nixHandle = nixUtil.openFile(fileName);
			}
			else if (macUtil != null)
			{
				macDataSize = macUtil.getDataSize(fileName);
				macHandle = macUtil.openFile(fileName);
				// On Mac the data size and both handles are recorded so that reads and skips can
				// move on from the first file into the second.
				if (!"".equals(secondaryFileName))
				{
					macSecondaryHandle = macUtil.openFile(secondaryFileName);
				}
				currentHandle = macHandle;
			}
			else
			{
				fileStream = new FileInputStream(fileName);
			}

		}
		catch (UnsatisfiedLinkError ule)
		{
			// Incompatible native library, use the default file stream instead.
			nixUtil = null;
			fileStream = new FileInputStream(fileName);
		}

	}

	public int read() throws IOException
	{
		byte[] temp = new byte[1];
		if (read(temp, 0, 1) == -1)
		{
			return -1;
		}
		else
		{
			// The mask turns the signed byte into the range 0 to 255, so -1 can only mean end of
			// stream.
			return temp[0] & 0xFF;
		}
	}

	public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

	public long skip(long n) throws IOException
	{
		long ret = 0;
		// The position moves by the requested n, not by the amount actually skipped.
		position += n;
		if (windowsUtil != null)
		{
			ret = windowsUtil.skip(windowsHandle, n);
		}
		else if (nixUtil != null)
		{
			ret = nixUtil.skip(nixHandle, n);
		}
		else if (macUtil != null)
		{
			if (position <= macDataSize)
			{
				ret = macUtil.skip(macHandle, n);
			}
			else
			{
				// A skip that crosses the end of the data part is split across the two handles.
				// For example, with 100 bytes of data, position 90 and n 20, 10 bytes are skipped
				// on the first handle and 10 on the second.
				long startPosition = position - n;
				if (startPosition < macDataSize)
				{
					long startSkip = macDataSize - startPosition;
					long secondarySkip = n - startSkip;
					long skipData = macUtil.skip(macHandle, startSkip);
					long skipRSRC = macUtil.skip(macSecondaryHandle, secondarySkip);
					ret = skipData + skipRSRC;
				}
				else
				{
					ret = macUtil.skip(macSecondaryHandle, n);
				}
			}
		}
		else
		{
			ret = fileStream.skip(n);
		}
		return ret;
	}

	public int read(byte[] cbuf, int off, int len) throws IOException
	{
		int ret = 0;
		if (windowsUtil != null)
		{
			ret = windowsUtil.read(windowsHandle, cbuf, off, len);
			if (ret == 0 && len > 0)
			{
				throw new IOException("[BackupInputStream.read] File '" + fileName + "' is locked by another process.");
			}
		}
		else if (nixUtil != null)
		{
			ret = nixUtil.read(nixHandle, cbuf, off, len);
		}
		else if (macUtil != null)
		{
			ret = macUtil.read(currentHandle, cbuf, off, len);
			// At end of the first handle, reading continues on the secondary handle if one was
			// opened.
			if (ret == -1)
			{
				if (currentHandle == macHandle && macSecondaryHandle > 0)
				{
					currentHandle = macSecondaryHandle;
					ret = macUtil.read(currentHandle, cbuf, off, len);
				}
			}
		}
		else
		{
			ret = fileStream.read(cbuf, off, len);
		}

		if (ret > 0)
		{
			position += ret;
		}

		return ret;
	}

	public void close() throws IOException
	{
		if (windowsUtil != null)
		{
			windowsUtil.closeFile(windowsHandle);
		}
		else if (nixUtil != null)
		{
			nixUtil.closeFile(nixHandle);
		}
		else if (macUtil != null)
		{
			macUtil.closeFile(macHandle);
			if (macSecondaryHandle > 0)
			{
				macUtil.closeFile(macSecondaryHandle);
			}
		}
		else
		{
			fileStream.close();
		}
	}

}
