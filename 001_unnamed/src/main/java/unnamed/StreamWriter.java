package unnamed;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Passes a file's bytes through unchanged and, for each block of blockSize bytes read, writes a
 * checksum record to out: the rolling weak checksum (int), the block length (int) and the MD5 of
 * the block (16 bytes). The last, shorter block is written when the end of the file is read. A
 * later delta of the file is matched against these blocks (DeltaFileGenerator.getFullPairs).
 */
public class StreamWriter extends FilterInputStream
{
	private DataOutputStream out;
	private byte[] block;
	private int filled = 0;
	private boolean ended = false;
	private RollingChecksum weakChecksum;

	public StreamWriter(BackupInputStream in, DataOutputStream out, int blockSize)
	{
		super(in);
		this.out = out;
		this.block = new byte[blockSize];
		this.weakChecksum = new RollingChecksum(blockSize);
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		// Goes through the block read, so single bytes are also counted into the checksum blocks.
		// The byte is returned as 0 to 255.
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int count = in.read(b, off, len);
		if (count == -1)
		{
			// the last block is written once, at the first end of file
			if (!ended && filled > 0)
			{
				writeBlock();
			}
			ended = true;
			return -1;
		}
		int done = 0;
		while (done < count)
		{
			// Never more than the room left in block, so one read can close several blocks. With
			// blockSize 4, filled 3 and count 6, records are written after 1 and after 5 bytes,
			// and 1 byte stays in block.
			int part = Math.min(count - done, block.length - filled);
			System.arraycopy(b, off + done, block, filled, part);
			filled += part;
			done += part;
			if (filled == block.length)
			{
				writeBlock();
			}
		}
		return count;
	}

	/**
	 * Continues the block that another writer on the same file had begun, when the file is
	 * reopened at the position where that writer stopped.
	 */
	public final void takeStateFrom(StreamWriter other)
	{
		// Only the begun part is copied, and other.filled must not exceed this block's size. The
		// ended flag is not taken over.
		System.arraycopy(other.block, 0, block, 0, other.filled);
		filled = other.filled;
	}

	private final void writeBlock() throws IOException
	{
		weakChecksum.flush();
		weakChecksum.writeBytes(block, 0, filled);
		out.writeInt(weakChecksum.length());
		out.writeInt(filled);
		out.write(StringUtil.md5Digest(block, 0, filled));
		filled = 0;
	}
}
