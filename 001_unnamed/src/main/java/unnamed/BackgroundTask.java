package unnamed;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the tasks that decrypt the chunk files of a local copy. A chunk file is a header (its
 * CRYPTO entry holds the flags of the cipher the data was encrypted with) followed by the data.
 */
public class BackgroundTask
{
	private static final ObcRes messages = AppContext.getResources();

	public BackgroundTask(EventDispatcher dispatcher, String key, Dialog dialog)
	{
	}

	/**
	 * Decrypts the data of the chunk, after its header, into the target with the key of the owner.
	 * Data that does not decrypt to its original size was encrypted with another key: the owner is
	 * asked for one; "skip" skips the file, "cancel" stops the decrypt, any other answer is tried.
	 */
	protected final void decryptFile(File chunk, File target, String name, int headerLength, long size,
		LocalDecryptCommand keyOwner)
		throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException,
		BackupException4, CancelledException
	{
		CipherSpec spec = new CipherSpec();
		spec.decodeFlags(new BackupFile(chunk).getCrypto());
		spec.setKey(keyOwner.encryptKey);
		Cipher cipher = spec.getCipher();

		// The data goes to a temporary file beside the target, so the target is replaced only by a
		// copy that decrypted completely.
		File temp = new File(target.getParentFile(), "_decrypt.tmp");
		temp.getParentFile().mkdirs();
		InputStream in = new BufferedInputStream(new FileInputStream(chunk), 32768);
		OutputStream out = null;
		long written = 0;
		boolean wrongKey = false;
		try
		{
			// skip may pass fewer bytes than asked, so it is repeated until the whole header is
			// behind.
			for (long skipped = 0; skipped < headerLength; skipped += in.skip(headerLength - skipped))
				;
			// A null cipher means the data is copied unchanged.
			if (cipher != null)
			{
				in = new CipherInputStream(in, cipher);
			}
			out = new BufferedOutputStream(new FileOutputStream(temp), 32768);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
				written += count;
			}
		}
		catch (IOException e)
		{
			// Without a cipher, a read failure is a real I/O error. With one, it is taken as the
			// sign of a wrong key.
			if (cipher == null)
				throw e;
			wrongKey = true;
		}
		finally
		{
			in.close();
			if (out != null)
				out.close();
		}

		// A wrong key can still decrypt without an error, so the byte count against the original
		// size is also checked. An unencrypted copy is not checked this way.
		if (wrongKey || (cipher != null && written != size))
		{
			temp.delete();
			String answer = keyOwner.promptEncryptKey();
			if ("skip".equals(answer))
			{
				throw new FileRestoreException(messages.getMessage("RESTORE_ENCRYPT_SKIP", target.getAbsolutePath()));
			}
			if ("cancel".equals(answer))
			{
				throw new CancelledException(messages.getMessage("DECRYPTOR_INCORRECT_KEY"));
			}
			keyOwner.setEncryptKey(answer);
			// Each new key starts over from the header, until a key fits or the owner skips or
			// cancels.
			decryptFile(chunk, target, name, headerLength, size, keyOwner);
			return;
		}

		if (target.exists())
			target.delete();
		FileUtil.rename(temp, target);
	}
}
