/*
 * Reads a backup source through a 32 KB buffer and a CRC32 checked stream. It keeps a running
 * count of bytes read, so callers can ask for progress and for the checksum of everything read so
 * far. Most public methods are aliases that delegate to readRange, currentCrc, closeStream or
 * getProgress. The String constructor opens the source as a BackupInputStream with backup
 * privilege enabled before wrapping it.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Wraps a source stream w/ a
 * <code>CheckedInputStream</code> for reading from the
 * backup file.
 */
public class CrcVerifyingInputStream implements BackupStream
{
	/**
	 * Sum of every non-negative read result; the -1 returned at end of stream is never added.
	 */
	private long bytesRead = 0;
	private long expectedLength = 0;

	private CheckedInputStream ois;

	public CrcVerifyingInputStream(String src, long length, String snapshotRoot)
							throws FileNotFoundException
	{
		BackupInputStream bis = new BackupInputStream(src, snapshotRoot);
		bis.enableBackupPrivilege();
		BufferedInputStream is = new BufferedInputStream(bis, 32 * 1024);
		this.ois = new CheckedInputStream(is, new CRC32());

		this.expectedLength = length;
	}

	public CrcVerifyingInputStream(InputStream source, long length)
	{
		BufferedInputStream is = new BufferedInputStream(source, 32 * 1024);
		this.ois = new CheckedInputStream(is, new CRC32());

		this.expectedLength = length;
	}
	public final int readRange(byte[] b, int off, int len) throws IOException
	{
		// This local bytesRead shadows the field and holds the count for this call only.
		int bytesRead = this.ois.read(b, off, len);

		if(bytesRead != -1)
		{
			this.bytesRead += bytesRead;
		}

		return bytesRead;
	}
	public final int read(byte[] b) throws IOException
	{
		return this.readRange(b, 0, b.length);
	}
	/**
	 * The CRC covers only the bytes that have passed through the stream so far, so it matches the
	 * whole source only after reading to the end.
	 */
	public final long currentCrc()
	{
		return this.ois.getChecksum().getValue();
	}
	public final void closeStream() throws IOException
	{
		this.ois.close();
	}

	/**
	 * Returns 1.0 when the expected length is 0, and otherwise a plain ratio: 512 of 2048 bytes
	 * gives 0.25. The ratio is not clamped, so reading past the expected length gives values above
	 * 1.0.
	 */
	public final float getProgress()
	{
		if(this.expectedLength == 0)
		{
			return 1.0f;
		}
		else
		{
			return (float)this.bytesRead / (float)this.expectedLength;
		}
	}
	public final long getBytesRead()
	{
		return this.bytesRead;
	}
	public final long getCount()
	{
		return this.bytesRead;
	}

	public final int read(byte[] b, int off, int len) throws IOException
	{
		return this.readRange(b, off, len);
	}

	public final int readChunk(byte[] b, int off, int len) throws IOException
	{
		return this.readRange(b, off, len);
	}

	public final long getChecksumValue()
	{
		return this.currentCrc();
	}

	public final long getChecksum()
	{
		return this.currentCrc();
	}

	public final void close() throws IOException
	{
		this.closeStream();
	}

	public final float getPercent()
	{
		return this.getProgress();
	}

	public final long getCompressedSize()
	{
		return this.bytesRead;
	}

	public final long getPosition()
	{
		return this.bytesRead;
	}
}
