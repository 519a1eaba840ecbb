package unnamed;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A ChecksumInputStream over the encrypted bytes of its source: the CRC32, the byte count and the
 * position all count what is sent.
 */
public class CipheredChecksumInputStream extends ChecksumInputStream
{
	public CipheredChecksumInputStream(String filePath, Cipher cipher, long expectedLength, String secondaryPath)
		throws FileNotFoundException
	{
		this(openPrivileged(filePath, secondaryPath), cipher, expectedLength);
	}

	public CipheredChecksumInputStream(InputStream is, Cipher cipher, long expectedLength)
	{
		// The checksum stream wraps the CipherInputStream, so the CRC32 and the counts cover the
		// encrypted bytes, not the file's.
		super(new CipherInputStream(is, cipher), expectedLength);
	}

	private static final InputStream openPrivileged(String filePath, String secondaryPath) throws FileNotFoundException
	{
		BackupInputStream in = new BackupInputStream(filePath, secondaryPath);
		// The privilege is enabled before the stream is handed on, so before any byte is read
		// through the cipher.
		in.enableBackupPrivilege();
		return in;
	}
}
