/*
 * Loads the index of one backup set into memory when constructed and answers lookups by hash
 * prefix. It reads a UTF-8 file of delimited records into ChunkInfo objects. If the index file is
 * missing, or any record is short, unreadable or holds non-numeric text where a number is needed,
 * everything read so far is discarded. The list is then rebuilt from the files in the index file's
 * directory, and any file that fails to parse is deleted. All methods are synchronized on the
 * instance, so loading, rebuilding and filtering never interleave on the shared entries list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

class BackupFileIndex3
{
	/**
	 * Holds ChunkInfo records in the order they were read; load or rebuild fills it, and
	 * listByPrefix only reads it.
	 */
	private Vector entries;
	/**
	 * Set to true only by rebuild, after the entries have been recreated from the directory
	 * listing.
	 */
	private boolean rebuilt;
	private File indexFile;
	private boolean dirty;
	private int count;
	private String setName;
	private final BackupFileIndex owner;

	public BackupFileIndex3(BackupFileIndex owner, File indexFile, String setName)
	{
		this.owner = owner;
		this.entries = new Vector(10);
		this.rebuilt = false;

		this.dirty = false;
		this.count = 0;

		this.indexFile = indexFile;
		this.setName = setName;

		// Called last because load reads setName and both load and rebuild read indexFile, so
		// those fields must already be assigned.
		this.load();
	}
	public final synchronized Enumeration listByPrefix(String hashPrefix)
	{
		// Matching entries are copied into a new vector sized for the worst case, so later changes
		// to the index list do not affect the returned enumeration. An empty prefix matches every
		// entry, because every string starts with the empty string.
		Vector<ChunkInfo> filteredEntries = new Vector<ChunkInfo>(this.entries.size());
		for(Enumeration enumeration = this.entries.elements();
			enumeration.hasMoreElements();)
		{
			ChunkInfo entry = (ChunkInfo)enumeration.nextElement();

			// Add if prefix is null or the hash starts with prefix.
			if(hashPrefix == null || entry.getHash().startsWith(hashPrefix))
			{
				filteredEntries.addElement(entry);
			}
		}

		return filteredEntries.elements();
	}
	private final synchronized void load()
	{
		InputStreamReader isr;
		BufferedReader br;
		RecordReader rr;

		try
		{
			// The index file is read as UTF-8.
			isr = new InputStreamReader(new FileInputStream(this.indexFile), "UTF8");
			br = new BufferedReader(isr, 2048);    // 2K buffer
			rr = new RecordReader(br, "nrtf" , "\n\r\t\f" , "#;!");

			try
			{
				String[] recordData;
				while((recordData = rr.readRecord()) != null)
				{
					String path = recordData[0];
					String digest = recordData[1];
					String key = recordData[2];
					String iv = recordData[3];
					// The first ten fields are required. A short record raises an index error and
					// a non-numeric size raises a parse error; both trigger a rebuild.
					long lastModified = Long.parseLong(recordData[4]);
					String ledgerBackupType = recordData[5];
					// Only the exact value T counts as marked; any other text, including a
					// lowercase t, gives false.
					boolean marked = "T".equals(recordData[6]);
					String meta = recordData[7];
					String fileName = recordData[8];
					long originalSize = Long.parseLong(recordData[9]);

					long storedSize;
					int originalIndex;
					int version;
					String chunkId;
					String remoteIV;
					String compressPassword;
					String note;
					String label;
					String status;
					String destinationPath;
					String destinationType;
					String destStoreInfo;
					long length;

					// Fields from index 10 onward are optional. For example, a 12-field record
					// parses storedSize and originalIndex, while version is -1, chunkId is the
					// string -1, the remaining strings are empty and length is 0.
					if(recordData.length > 10)
					{
						storedSize = Long.parseLong(recordData[10]);
					}
					else
					{
						storedSize = -1;
					}
					if(recordData.length > 11)
					{
						originalIndex = Integer.parseInt(recordData[11]);
					}
					else
					{
						originalIndex = -1;
					}
					if(recordData.length > 12)
					{
						version = Integer.parseInt(recordData[12]);
					}
					else
					{
						version = -1;
					}
					if(recordData.length > 13)
					{
						chunkId = recordData[13];
					}
					else
					{
						chunkId = "-1";
					}
					if(recordData.length > 14)
					{
						remoteIV = recordData[14];
					}
					else
					{
						remoteIV = "";
					}
					if(recordData.length > 15)
					{
						compressPassword = recordData[15];
					}
					else
					{
						compressPassword = "";
					}
					if(recordData.length > 16)
					{
						note = recordData[16];
					}
					else
					{
						note = "";
					}
					if(recordData.length > 17)
					{
						label = recordData[17];
					}
					else
					{
						label = "";
					}
					if(recordData.length > 18)
					{
						status = recordData[18];
					}
					else
					{
						status = "";
					}
					if(recordData.length > 19)
					{
						destinationPath = recordData[19];
					}
					else
					{
						destinationPath = "";
					}
					if(recordData.length > 20)
					{
						destinationType = recordData[20];
					}
					else
					{
						destinationType = "";
					}
					if(recordData.length > 21)
					{
						destStoreInfo = recordData[21];
					}
					else
					{
						destStoreInfo = "";
					}

					if(recordData.length > 22)
					{
						// An empty length field is read as 0 instead of failing the whole load;
						// any other non-numeric text still leads to a rebuild.
						length = Long.parseLong("".equals(recordData[22]) ? "0" : recordData[22]);
					}
					else
					{
						length = 0;
					}

					ChunkInfo indexRec = new ChunkInfo(path,
													   digest,
													   key,
													   iv,
													   lastModified,
													   ledgerBackupType,
													   marked,
													   meta,
													   originalSize,
													   storedSize,
													   this.setName,
													   originalIndex,
													   version,
													   chunkId,
													   remoteIV,
													   compressPassword,
													   note,
													   label,
													   status,
													   destinationPath,
													   destinationType,
													   destStoreInfo,
													   length);

					// Only entries that are not remote get a local file, named by field 8 and
					// placed in the index file's directory.
					if(!indexRec.isRemote())
					{
						indexRec.setFile(new File(this.indexFile.getParent(), fileName));
					}

					this.entries.addElement(indexRec);
				}
			}
			finally
			{
				// Closing in finally releases the file even when a parse error ends the loop early
				// and control moves to a catch that rebuilds.
				rr.close();
			}
		}
		catch(FileNotFoundException fnfe)
		{
			this.rebuild();
		}
		catch(IOException ioe)
		{
			(new StringBuffer())
				.append("[BackupFileIndex.load] Rebuilding corrupted index '")
				.append(this.indexFile.getAbsolutePath())
				.append("' ")
				.toString();
			this.rebuild();
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			this.rebuild();
		}
		catch(NumberFormatException nfe)
		{
			this.rebuild();
		}
	}
	private final synchronized void rebuild()
	{
		// Clears any entries load added before it hit a bad record, so the rebuilt list holds no
		// partial or duplicate data.
		this.entries.removeAllElements();

		// Load from the files in the index directory.
		File f = new File(this.indexFile.getParent());
		// list returns null when the directory does not exist or cannot be read; the loop
		// condition then leaves the entries empty.
		String[] fileList = f.list();

		for(int i = 0; fileList != null && i < fileList.length; i++)
		{
			File metaFile = new File(f, fileList[i]);

			try
			{
				ChunkInfo rec = new ChunkInfo(metaFile);
				this.entries.addElement(rec);
			}
			catch(IOException ioe)
			{
				// A file that ChunkInfo cannot read is removed from disk so that a later rebuild
				// does not try it again.
				metaFile.delete();

				(new StringBuffer())
					.append("[BackupFileIndex.rebuild] Removed corrupted backup file '")
					.append(metaFile.getAbsolutePath())
					.append("'")
					.toString();
			}
		}

		this.rebuilt = true;
	}
}
