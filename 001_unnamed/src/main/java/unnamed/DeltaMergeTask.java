package unnamed;

import javax.crypto.NoSuchPaddingException;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The local twin of DeltaRestorer: decrypts the full version of a file from the local copy into
 * fullFile and its deltas, in version order, and merges the deltas into deltaFile.
 */
public class DeltaMergeTask extends DecryptFileTask
{
	private ArrayList deltas;
	private File deltaFile;
	private LocalDecryptCommand keyOwner;
	private DeltaContext context;

	public DeltaMergeTask(ArrayList deltas, ArrayList fulls, String key, File directory, File deltaFile, File fullFile,
		EventDispatcher dispatcher, Dialog dialog, LocalDecryptCommand keyOwner, DeltaContext context)
	{
		super(fulls, key, directory, fullFile, dispatcher, dialog);
		this.deltas = deltas;
		this.deltaFile = deltaFile;
		this.keyOwner = keyOwner;
		this.context = context;
	}

	protected final void decryptFiles() throws NoSuchPaddingException, IOException, InvalidKeyException,
		NoSuchAlgorithmException, BackupException4, CancelledException
	{
		// the deltas build on the last full version; keyFile holds the file it is decrypted to
		ChunkInfo full = (ChunkInfo) fileList.get(fileList.size() - 1);
		decrypt(full, keyFile);

		// Sorted before decrypting so the temp files are numbered in the order the deltas are
		// merged.
		Collections.sort(deltas, deltaFileComparator);
		ArrayList files = new ArrayList();
		try
		{
			for (int i = 0; i < deltas.size(); i++)
			{
				// Named by position in the sorted list, so _decryptDelta0 is the first delta.
				File file = new File(destDir, "_decryptDelta" + i + ".tmp");
				files.add(file);
				decrypt((ChunkInfo) deltas.get(i), file);
			}
			// Cleared first so the rename or the merge writes a new file there.
			deltaFile.delete();
			// A single delta needs no merge; its temp file becomes deltaFile.
			if (files.size() == 1)
			{
				((File) files.get(0)).renameTo(deltaFile);
			}
			else
			{
				new MergeDeltaFileWriter(context, files, deltaFile).process();
			}
		}
		catch (MergeException e)
		{
			throw new IOException(e.getMessage());
		}
		finally
		{
			// The temp files go on every path; a renamed one is already gone, so its delete does
			// nothing.
			for (int i = 0; i < files.size(); i++)
			{
				((File) files.get(i)).delete();
			}
		}
	}

	private final void decrypt(ChunkInfo chunk, File target) throws NoSuchPaddingException, IOException,
		InvalidKeyException, NoSuchAlgorithmException, BackupException4, CancelledException
	{
		// The first 1536 bytes of the chunk file are not counted: a 10,000-byte file gives 8464.
		// decryptFile gets the same 1536.
		backupSet.setTotalSize(new Long(chunk.getFile().length() - 1536L));
		decryptFile(chunk.getFile(), target, chunk.getFileName(), 1536, Long.parseLong(chunk.getFileSize()), keyOwner);
	}
}
