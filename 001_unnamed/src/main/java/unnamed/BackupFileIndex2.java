package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The index (index.dat) of one folder of a local copy, as the backup side keeps it while it
 * writes the copy: the entries of the folder's files and sub-folders, one record a line in the
 * columns the decrypt side reads (BackupFileIndex3), then the columns only this side reads back.
 * The chunk files are in the index's folder, named in column 8.
 */
class BackupFileIndex2
{
	/**
	 * Position i of LETTERS goes with position i of CHARACTERS. save and read both pass the pair,
	 * so the two must stay in step.
	 */
	static final String LETTERS = "nrtf";
	static final String CHARACTERS = "\n\r\t\f";
	static final String COMMENTS = "#;!";

	private final BackupSetFileSystem fileSystem;
	private final String key;
	private final File indexFile;
	private final String backupSetId;
	private final String path;
	/**
	 * Ordered and matched by BackupFile.codec. Entries the codec finds equal are one entry in this
	 * set.
	 */
	private final TreeSet entries = new TreeSet(BackupFile.codec);
	private int locks = 0;
	private boolean dirty = false;
	private boolean loaded = false;

	/**
	 * Reads the index at once; a missing file gives an empty index.
	 */
	public BackupFileIndex2(BackupSetFileSystem fileSystem, String key, File indexFile, String backupSetId,
			String path) throws IOException
	{
		this.fileSystem = fileSystem;
		this.key = key;
		this.indexFile = indexFile;
		this.backupSetId = backupSetId;
		this.path = path;
		read();
	}

	public final String getKey()
	{
		return key;
	}

	public final File getIndexFile()
	{
		return indexFile;
	}

	/**
	 * Counts users. release never goes below zero, and isLocked is true while any remain.
	 */
	public final synchronized void acquire()
	{
		locks++;
	}

	public final synchronized void release()
	{
		if (locks > 0)
			locks--;
	}

	public final synchronized boolean isLocked()
	{
		return locks > 0;
	}

	public final synchronized boolean isLoaded()
	{
		return loaded;
	}

	public final synchronized void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public final synchronized void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Whether the index holds the entry of that path and type for that job.
	 */
	public final synchronized boolean hasValidEntry(String clientPath, String type, String job)
	{
		// A linear scan that matches on path, type and job as strings, not on the codec's order.
		for (Iterator i = entries.iterator(); i.hasNext();)
		{
			BackupFile entry = (BackupFile) i.next();
			if (entry.getClientPath().equals(clientPath) && entry.getType().equals(type)
					&& entry.getJobString().equals(job))
				return true;
		}
		return false;
	}

	/**
	 * A new version takes the place of the entry it matches, the same path and type (and job for
	 * a delta or checksum).
	 */
	public final synchronized void addEntry(BackupFile entry)
	{
		// A file, delta or checksum is written to its chunk file in the index's folder, named
		// as the file system that writes the copy names it; a folder's entry has none.
		if (entry.getFile() == null && !entry.isTransfer() && fileSystem != null)
			entry.setFile(new File(indexFile.getParentFile(), BackupSetFileSystem.storeNameOf(fileSystem,
					entry.getClientPath(), entry.getType(), entry.getJobString())));
		// A TreeSet keeps the old element when an equal one is added, so the match is removed
		// first and the new version takes its place.
		entries.remove(entry);
		entries.add(entry);
		dirty = true;
	}

	public final synchronized void saveIfDirty() throws IOException
	{
		if (dirty)
			save();
	}

	/**
	 * Forgets the entries held in memory; they are read again if the index is used again.
	 */
	public final synchronized void clear()
	{
		entries.clear();
		loaded = false;
	}

	private final void save() throws IOException
	{
		File folder = indexFile.getParentFile();
		if (folder != null && !folder.exists())
			folder.mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(indexFile), "UTF8");
		try
		{
			// A header line; '#' is one of the COMMENTS given to the reader.
			out.write("# " + backupSetId + " " + (path == null ? "" : path) + "\n");
			for (Iterator i = entries.iterator(); i.hasNext();)
			{
				out.write(RecordReader.formatRecord(columnsOf((BackupFile) i.next()), LETTERS, CHARACTERS));
				out.write("\n");
			}
		}
		finally
		{
			out.close();
		}
		// Cleared only once the file has closed without error, so saveIfDirty tries a failed save
		// again.
		dirty = false;
	}

	private final void read() throws IOException
	{
		RecordReader reader;
		try
		{
			reader = new RecordReader(new BufferedReader(new InputStreamReader(new FileInputStream(indexFile), "UTF8")),
					LETTERS, CHARACTERS, COMMENTS);
		}
		catch (FileNotFoundException e)
		{
			// No index file yet means an empty index, not an error.
			return;
		}
		try
		{
			String[] c;
			while ((c = reader.readRecord()) != null)
			{
				// Columns must stay in the order columnsOf writes them. A numeric column that does
				// not parse ends the read with NumberFormatException.
				BackupFile entry = new BackupFile(c[5], c[3], c[2], c[4], Long.parseLong(c[23]), c[24], "T".equals(c[6]),
						c[26], Long.parseLong(c[9]), Long.parseLong(c[10]), c[7], Integer.parseInt(c[11]),
						Integer.parseInt(c[12]), c[13], c[16], c[17], c[18], c[19], c[20], c[21], c[14], c[15], c[22],
						c[25]);
				// An empty name, as save writes for an entry without a chunk file, leaves the
				// entry with none.
				if (!"".equals(c[8]))
					entry.setFile(new File(indexFile.getParentFile(), c[8]));
				entries.add(entry);
			}
		}
		finally
		{
			reader.close();
		}
	}

	private static final String[] columnsOf(BackupFile entry)
	{
		File chunk = entry.getFile();
		return new String[] {
			entry.getClientPath(),
			ChunkInfo.nameOf(entry.getClientPath()),
			entry.getClientPath(),
			entry.getJobString(),
			entry.getLast(),
			entry.getType(),
			entry.isComplete() ? "T" : "F",
			entry.getParentJob(),
			chunk == null ? "" : chunk.getName(),
			Long.toString(entry.getSize()),
			Long.toString(entry.getOriginalSize()),
			Integer.toString(entry.getDno()),
			Integer.toString(entry.getDbz()),
			entry.getFbj(),
			entry.getFpmit(),
			entry.getEtype(),
			entry.getMailId(),
			entry.getMailFrom(),
			entry.getMailTo(),
			entry.getMailSubject(),
			entry.getMailReceiveDate(),
			entry.getMailSendDate(),
			entry.getAosizeString(),
			Long.toString(entry.getChecksum()),
			entry.getCrypto(),
			entry.getEncryptKey(),
			entry.getClient()
		};
	}
}
