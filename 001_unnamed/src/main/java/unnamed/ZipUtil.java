/*
 * Extracts a zip stream into a target directory. unzip reads the entries in order and rejects any
 * entry whose canonical location falls outside the target. It creates directory entries and copies
 * file entries through writeEntryToFile, stamping each file with the entry's time. If nothing was
 * extracted, warnings are printed to standard output. The zip stream, and with it the caller's
 * stream, is closed in the finally block.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil
{
	private static final String lineSeparator = System.getProperty("line.separator");
	
	private ZipUtil()
	{
	}

	// The local copy's name for unzip.
	public static final void extract(final InputStream ins, final File targetDir) throws IOException
	{
		unzip(ins, targetDir);
	}

	public static final void unzip(final InputStream ins, final File targetDir)
	throws IOException
	{
		final BufferedInputStream is = new BufferedInputStream(ins);
		final ZipInputStream zis = new ZipInputStream(is);
		ZipEntry currEntry = null;
		File entryFile;
		boolean nothingUnzip = true;
		try
		{
			String targetPath = targetDir.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/out2 from passing a prefix test
			// against /data/out. Appending it to the entry path as well lets the target itself, as
			// with an entry named ./, pass.
			if (!targetPath.endsWith(File.separator))
				targetPath += File.separator;
			while((currEntry = zis.getNextEntry()) != null)
			{
				final String entryName = currEntry.getName();
				// entries must not resolve to a location outside the target directory
				if (!(new File(targetDir, entryName).getCanonicalPath() + File.separator).startsWith(targetPath))
					throw new IOException("Zip entry is outside of the target directory: " + entryName);
				if (currEntry.isDirectory())
				{
					entryFile = new File(targetDir, entryName);
					// A plain file in the place of a directory entry is deleted first so that
					// mkdirs can create the directory.
					if (entryFile.exists() && entryFile.isFile())
						entryFile.delete();
					entryFile.mkdirs();
				}
				else
				{
					entryFile = new File(targetDir, entryName);
					writeEntryToFile(zis, entryFile);
					// The time is set after writeEntryToFile has closed the file, so the write
					// cannot overwrite it.
					entryFile.setLastModified(currEntry.getTime());
				}
				// Directory entries count too, so an archive holding only directories prints no
				// warning.
				nothingUnzip = false;
			}
		}
		finally
		{
			if (nothingUnzip)
			{
				final String prefix = DateUtil.getCurrentTimeString() + "[UnZip.unzip][Warn] ";
				System.out.println(prefix + " No files have been unzipped to '" + targetDir.getAbsolutePath() + "'. Please make sure that the zip file being unzipped :");
				System.out.println(prefix + "  - is not empty");
				System.out.println(prefix + "  - is compressed by NORMAL method");
				System.out.println(prefix + "  - doesn't have multiple files spanning option enabled.");
			}

			zis.close();
		}
	}

	private static final void writeEntryToFile(final ZipInputStream zis, final File entryFile)
	throws IOException
	{
		final File entryFileParent = new File(entryFile.getParent());
		if (entryFileParent != null && !entryFileParent.exists())
			entryFileParent.mkdirs();
		
		final OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));
		try
		{
			final byte[] b = new byte[16 * 1024]; // 16K each time
			int readBytes;
			// ZipInputStream.read returns -1 at the end of the current entry, not at the end of
			// the archive.
			while ((readBytes = zis.read(b)) != -1)
				os.write(b, 0, readBytes);
		}
		finally
		{
			os.close();
		}
	}
}
