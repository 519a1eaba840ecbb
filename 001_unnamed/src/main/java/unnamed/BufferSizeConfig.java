package unnamed;

import java.io.DataOutputStream;
import java.io.File;

/**
 * Holds a buffer size that is either fixed or picked from the data size, plus an optional output
 * stream.
 */
public class BufferSizeConfig implements BackupSource
{

	private int bufferSize;

	private DataOutputStream outputStream;

	public BufferSizeConfig()
	{
		this(-1);
	}

	public BufferSizeConfig(int bufferSize)
	{
		this(bufferSize, null);
	}

	public BufferSizeConfig(int bufferSize, DataOutputStream outputStream)
	{
		setBufferSize(bufferSize);

		this.outputStream = outputStream;
	}

	/**
	 * Method to set the buffer size fixed to specified size by user.
	 * If the bufferSize is incorrect, then it set to default value (-1)
	 * e.g backupFile.setBufferSize(32768);
	 * @param bufferSize - Buffer size to be used, or -1 to decide it by data size.
	 */
	public void setBufferSize(int bufferSize)
	{
		try
		{
			// -1 means the size is picked from the data length when asked.
			if (bufferSize == -1)
			{
				this.bufferSize = -1;
			}
			else
			{
				validateBufferSize(bufferSize);
				this.bufferSize = bufferSize;
			}
		}
		catch (InvalidBufferSizeException ibse)
		{
			// Incorrect buffer size
			this.bufferSize = -1;
		}
	}

	public int getBufferSize()
	{
		if (bufferSize == -1)
		{
			// With no fixed size this returns 8192, while getBufferSizeForLength may return other
			// sizes.
			return 8192;
		}
		return bufferSize;
	}

	/**
	 * Get the buffer size for a file.
	 * @param file - input file
	 * @return Integer value of buffer size
	 */
	public int getBufferSizeForFile(File file)
	{
		return getBufferSizeForLength(file.length());
	}

	public DataOutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * Get the buffer size for the data size
	 */
	public int getBufferSizeForLength(long length)
	{
		// If internal buffer size is initialized by user, return user defined buffer size value.
		if (bufferSize != -1)
		{
			return bufferSize;
		}
		// Otherwise decide the buffer size by the data size.
		else
		{
			// The thresholds use long arithmetic so they do not overflow, for example 15 * 1024^3
			// = 16106127360.
			if (length > 15L * 1024 * 1024 * 1024)
			{ // If data size > 15 GB, bufferSize = 64 KB
				return 65536;
			}
			else if (length > 8L * 1024 * 1024 * 1024)
			{ // If data size > 8 GB, bufferSize = 32 KB
				return 32768;
			}
			else if (length > 2L * 1024 * 1024 * 1024)
			{ // If data size > 2 GB, bufferSize = 16 KB
				return 16384;
			}
			else if (length > 500L * 1024 * 1024)
			{ // If data size > 500 MB, bufferSize = 8 KB
				return 8192;
			}
			else
			{ // Otherwise, use 4 KB as default
				return 4096;
			}
		}

	}

	/**
	 * Method to validate the specified buffer size value.
	 * @param bufferSize - Integer value of size of buffer size
	 * @throws InvalidBufferSizeException if user specified buffer is wrong
	 */
	public void validateBufferSize(int bufferSize) throws InvalidBufferSizeException
	{

		// Only values listed in BUFFER_SIZE_VALUES are accepted, and a match is stored right away.
		for (int i = 0; i < BUFFER_SIZE_VALUES.length; i++)
		{
			if (BUFFER_SIZE_VALUES[i] == bufferSize)
			{
				this.bufferSize = bufferSize;
				return;
			}
		}
		throw new InvalidBufferSizeException(bufferSize);
	}

}
