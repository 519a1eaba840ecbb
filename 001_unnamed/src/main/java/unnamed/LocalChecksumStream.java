package unnamed;

import java.io.FileNotFoundException;

/**
 * The checksum stream of a file whose checksum goes to the local list.
 */
public class LocalChecksumStream extends ChecksumInputStream
{
	public LocalChecksumStream(String filePath, long expectedLength, String secondaryPath) throws FileNotFoundException
	{
		// The same arguments as ChecksumInputStream.
		super(filePath, expectedLength, secondaryPath);
	}
}
