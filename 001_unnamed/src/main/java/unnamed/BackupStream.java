package unnamed;

import java.io.IOException;

/**
 * A stream a backup file is read through on its way to the server or to the local copy: it keeps
 * a CRC32 of the bytes it gives out, how many there were and how far the source has been read.
 */
public interface BackupStream
{
	public int read(byte[] b, int off, int len) throws IOException;

	public int read(byte[] b) throws IOException;

	public int readRange(byte[] b, int off, int len) throws IOException;

	public int readChunk(byte[] b, int off, int len) throws IOException;

	/**
	 * A CRC32 is an unsigned 32-bit value, so it is held in a long to stay non-negative.
	 */
	public long getChecksumValue();

	public long getChecksum();

	public void closeStream() throws IOException;

	public void close() throws IOException;

	public float getProgress();

	public float getPercent();

	/**
	 * Bytes given out so far; with encryption that is the encrypted size.
	 */
	public long getBytesRead();

	/**
	 * Along with getBytesRead and getPosition, this gives a count that can differ from the others
	 * once data is compressed or encrypted.
	 */
	public long getCompressedSize();

	/**
	 * Bytes taken from the source so far.
	 */
	public long getPosition();
}
