/*
 * Reads the previous version's checksum records into a block list for DeltaGenerator to match
 * against. Writes each delta unit it is handed to deltaFile, from the open unit through the close
 * unit.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the delta file of a changed file against the checksum records of the version on the
 * server (as StreamWriter writes them), and the new file's own checksum records on the way.
 */
public class DeltaFileGenerator extends DeltaGenerator
{
	/**
	 * The stream is opened when the open unit arrives and closed with the close unit.
	 */
	private File deltaFile;
	private InputStream previousChecksum;
	private DataOutputStream output;

	public DeltaFileGenerator(BufferSizeConfig config, DeltaContext context, String filePath, String secondaryPath,
		long fileLength, String fileName, File deltaFile, InputStream previousChecksum)
	{
		super(config, filePath, secondaryPath, fileLength, context);
		this.deltaFile = deltaFile;
		this.previousChecksum = previousChecksum;
	}

	public final DataBlockList getFullPairs(BufferSizeConfig config) throws MergeException
	{
		DataBlockList blocks = new DataBlockList();
		// Each record is an int weak checksum, an int block length and a 16-byte hash. A block's
		// offset is the sum of the lengths before it, e.g. lengths 4096, 4096 and 1000 give
		// offsets 0, 4096 and 8192.
		DataInputStream in = new DataInputStream(new BufferedInputStream(previousChecksum));
		long offset = 0L;
		try
		{
			while (true)
			{
				int weakChecksum;
				try
				{
					// Only an end of stream at the start of a record ends the list; one inside a
					// record reaches the outer catch as a MergeException.
					weakChecksum = in.readInt();
				}
				catch (EOFException end)
				{
					break;
				}
				int length = in.readInt();
				byte[] hash = new byte[16];
				in.readFully(hash);
				blocks.add(new DataBlock(weakChecksum, hash, offset, length));
				offset += length;
			}
		}
		catch (IOException e)
		{
			throw new MergeException("[DeltaFileGenerator.getFullPairs] " + e.getMessage());
		}
		return blocks;
	}

	public final void emitUnit(BufferSizeConfig config, DeltaUnit unit) throws MergeException
	{
		try
		{
			if (unit instanceof OpenDeltaUnit)
			{
				File dir = deltaFile.getParentFile();
				if (dir != null && !dir.exists())
				{
					dir.mkdirs();
				}
				// Truncates any delta file already there; units go through a 32 KB buffer.
				output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(deltaFile), 32768));
			}
			unit.writeTo(output);
			if (unit instanceof CloseDeltaUnit)
			{
				// Closing flushes the buffer, so the file is complete only after the close unit.
				output.close();
			}
		}
		catch (IOException e)
		{
			throw new MergeException("[DeltaFileGenerator.emitUnit] " + e.getMessage());
		}
	}
}
