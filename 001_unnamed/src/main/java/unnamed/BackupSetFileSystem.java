/*
 * Stores backup file versions under a per-set root directory and keeps per-path index records
 * through a BackupFileIndexCache running on its own thread, which the constructor starts and
 * stop() ends. A write fetches the index record for the hashed path and runs ensureBackedUp over
 * the chain of names made by repeated hashing. It then adds the new entry, writes the version's
 * bytes to its file, saves the entry and marks the record dirty before releasing it. The aborted
 * flag is reset at the start of each write and can be set through setAborted; when set, the write
 * deletes its partial file.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

class BackupSetFileSystem
{
	private static final String bellString = new StringBuffer(1).append((char) 7).toString();
	private static final String bellCopy = bellString;

	private static final String separator = File.separator;

	private File root;
	private BackupFileIndexCache worker;
	private Thread thread;
	private boolean aborted = false;
	/**
	 * Running total over every write of this instance; it is only ever added to, and it feeds the
	 * total status message.
	 */
	private long bytesWritten = 0;
	private boolean useDisplayPath = false;

	public BackupSetFileSystem(String rootpath, String name)
	{
		// Root becomes rootpath/files/name, and the index cache gets 10 threads.
		this(getFileSystemDir(rootpath,name) , 10);
	}

	public BackupSetFileSystem(File root, int threads)
	{
		this.root = root;
		this.worker = new BackupFileIndexCache(this, threads);
		this.thread = new Thread( this.worker, "[Thread][BackupSetFileSystem][" + root + "]");
		// The worker thread starts here, before any write.
		this.thread.start();
	}

	public final static File getFilesDir(String rootpath)
	{
		File out = new File(rootpath,"files");
		return out;
	}

	public final static File getFileSystemDir(String rootpath, String name)
	{
		File out = getFilesDir(rootpath);
		out = new File(out, name);
		return out;
	}

	public final void stop()
	{
		worker.stop();
	}

	public final void ensureBackedUp(String job, String path, String prev,
		String fpmit, String etype, String aosizeString)
		throws IOException
	{
		if(path == null)
			return;
		// Each call recurses on this hashed name, so the chain is walked until hashPath gives
		// null.
		String newName = BackupFile.hashPath(path);

		BackupFileIndex2 newRec = getRecord(job, newName);
		try {
			// An entry is added only when no type T entry matches path and prev. The last name of
			// the chain (newName null) gets size 1536; any other name gets -1, after the next name
			// has been handled first.
			if(!newRec.hasValidEntry(path,"T",prev) )
			{
				if(newName == null)
				{
					newRec.addEntry(
						new BackupFile(
							"T",prev,path,"",0,"",true,"",
							1536L,0,fpmit,etype,aosizeString)
					);
				} else
				{
					ensureBackedUp(job, newName, prev, fpmit, etype, aosizeString);
					BackupFile startFile = new BackupFile(
						"T",prev,path,"",-1,"",true,"",
						0,0,fpmit,etype,aosizeString);
					newRec.addEntry(startFile);
				}
			}
		} finally {
			// On the first visit to a record not yet loaded, the next name also gets a Current
			// entry, and the record is then flagged loaded so this runs once per record. The
			// record is released on every path out.
			if(!newRec.isLoaded() && newName != null)
			{
				ensureBackedUp(job, newName, "Current", fpmit, etype, aosizeString);
				newRec.setLoaded(true);
			}
			releaseRecord(newRec);
		}
	}

	public final void writeFile(String job, String path, BackupFile newVer,
		BackupStream buf, BackupSetEvent ev, ObcRes res)
		throws IOException
	{
		aborted = false;
		AbortOnErrorListener2 listener = new AbortOnErrorListener2(this);
		ev.addListener(listener);
		try
		{
			String prev = newVer.getJobString();
			String newName = BackupFile.hashPath(path);
			// The record is held across ensureBackedUp and the whole write, and released only in
			// the inner finally or the early return.
			BackupFileIndex2 newRec = getRecord(job, newName);
			ensureBackedUp(job, newName, prev, newVer.getFpmit(), newVer.getEtype(), newVer.getAosizeString());

			newRec.addEntry(newVer);

			File newFile = newVer.getFile();

			// A transfer entry with no file needs only its index entry.
			if(newFile == null && newVer.isTransfer())
			{
				releaseRecord(newRec);
				return;
			}

			File parent = newFile.getParentFile();

			if(parent != null && !parent.exists())
				parent.mkdirs();
			RandomAccessFile writer = new RandomAccessFile(newFile,"rw");
			try
			{
				long size = 0;
				long lastSize = 0;
				// Progress fires about every 1% of the original size or every 512 KiB, whichever
				// comes first. For 10,000,000 bytes, inc is 100,000, so with 8192-byte blocks an
				// event fires after 13 blocks (106,496 bytes). Below 100 bytes inc is 0 and every
				// block fires.
				long inc = newVer.getOriginalSize() / 100;

				// The entry's initial buffer is written first and counted in size, so the final
				// size includes it.
				byte[] block = newVer.newBuffer();
				writer.write(block);
				size = (long) block.length;
				bytesWritten += (long) block.length;
				block = new byte[8192];
				int count;
				ev.fireShowLocalPercentStatusEvent(new Float(0));

				// Only types F and C stream content; other types keep just the initial buffer.
				if("F".equals(newVer.getType()) || "C".equals(newVer.getType()))
				{
					while(!aborted && (count = buf.read(block)) != -1)
					{
						if(aborted)
						{
							newFile.delete();
							// Returning here still runs both finally blocks, closing the writer,
							// releasing the record and removing the listener.
							return;
						}
						writer.write(block,0,count);
						size += (long) count;
						bytesWritten += (long) count;
						lastSize += count;
						if(size == count || lastSize >= inc || lastSize >= 512*1024)
						{
							lastSize = 0;
							ev.fireShowLocalPercentStatusEvent(new Float(buf.getPercent()));
							String msg = res.aD("BS_LOCAL_CURRENT_STATUS", path, ByteUtils.formatSizeAuto(size), Long.toString(size));
							if( useDisplayPath )
								msg = res.aD("BS_LOCAL_CURRENT_STATUS", MAPINodes.getDisplayPath(path, newVer.getMailSubject()), ByteUtils.formatSizeAuto(size), Long.toString(size));

							ev.fireShowLocalCurrentStatus(msg);
							ev.fireShowLocalTotalStatusEvent(
								res.dD("BS_LOCAL_TOTAL_STATUS", ByteUtils.formatSizeAuto(bytesWritten), Long.toString(bytesWritten)));
						}
					}
					ev.fireShowLocalPercentStatusEvent(new Float(buf.getPercent()));
				}

				if(aborted)
				{
						newFile.delete();
				} else
				{
					if(buf != null)
						newVer.setChecksum(buf.getChecksum());
					newVer.setComplete(true);
					newVer.setSize(size);
					// save gets the same writer, positioned just after the last byte written.
					newVer.save(writer);
					newRec.setDirty(true);
				}
			} finally
			{
				writer.close();
				releaseRecord(newRec);
			}
		} finally
		{
			ev.removeListener(listener);
		}
	}

	private final BackupFileIndex2 getRecord(String job, String path)
		throws IOException
	{
		return worker.getIndex(job, path);
	}

	private final void releaseRecord(BackupFileIndex2 dir)
	{
		worker.releaseIndex(dir);
	}

	/**
	 * Splits the CRC-32 of input into four bytes, most significant first, each shown as 0x plus
	 * two lowercase hex digits and joined by the platform separator. CRC 0x1A2B3C4D gives
	 * 0x1a/0x2b/0x3c/0x4d on Unix; null or empty input (CRC -1) gives 0xff in all four parts.
	 */
	private final String toHexPath(String input)
	{
		StringBuffer out =new StringBuffer(32);
		long value = crc32(input);
		long out3 = (value >> 24) & 0xffl;
		long out2 = (value >> 16) & 0xffl;
		long out1 = (value >> 8) & 0xffl;
		long out0 = value & 0xffl;
		out.append("0x");
		// Pads a byte below 16 so every part has two digits.
		if(out3 < 16)
			out.append("0");

		out.append(Long.toHexString(out3));
		out.append(separator);
		out.append("0x");
		if(out2 < 16)
			out.append("0");

		out.append(Long.toHexString(out2));
		out.append(separator);
		out.append("0x");
			if(out1 < 16)
				out.append("0");
		out.append(Long.toHexString(out1));
		out.append(separator);
		out.append("0x");
			if(out0 < 16)
				out.append("0");
		out.append(Long.toHexString(out0));
		return out.toString();
	}

	private final String getStoreName(String s, String flag, String comment)
	{
		if("D".equals(flag)
			|| "I".equals(flag))
		{
				return Long.toString(crc32(s)) + "." + comment + ".del";
		}
		else if("C".equals(flag)
				|| "CD".equals(flag))
		{
			return Long.toString(crc32(s)) + "." + comment + ".chk";

		} else
			return Long.toString(crc32(s));
	}

	private final long crc32(String input)
	{
		// -1 lies outside the 0 to 2^32-1 range that CRC32 returns, so it sets missing input apart
		// from any real checksum.
		if(input == null || "".equals(input))
			return -1;
		CRC32 check = new CRC32();
		try
			{
				check.update(input.getBytes("UTF8"));
			}catch(UnsupportedEncodingException e)
			{
			//ignore we know UTF8 works
			}
			return check.getValue();
	}

	/**
		Writes only the entry's initial buffer, without streaming any
		content and without progress events.
	*/
	public final void writeFileSimple(String job, String path, BackupFile newVer,
			BackupSetEvent ev, ObcRes res)
		throws IOException
	{
		// No abort listener is registered here, so aborted changes during this call only through
		// setAborted.
		aborted = false;
		String newName = BackupFile.hashPath(path);
		BackupFileIndex2 newRec = getRecord(job, newName);
		try
		{
			String prev = newVer.getJobString();

			ensureBackedUp(job, newName, prev, newVer.getFpmit(), newVer.getEtype(), newVer.getAosizeString());

			newRec.addEntry(newVer);

			File newFile = newVer.getFile();

			// Unlike writeFile, a null file returns early for any entry, not only for transfers.
			if(newFile == null)
			{
				releaseRecord(newRec);
				return;
			}


			File parent = newFile.getParentFile();

			if(parent != null && !parent.exists())
				parent.mkdirs();

			RandomAccessFile writer = new RandomAccessFile(newFile,"rw");
			try
			{
					long size = 0;

					byte[] block = newVer.newBuffer();
					writer.write(block);
					size = (long) block.length;
					bytesWritten += (long) block.length;

				if(aborted)
				{
						newFile.delete();
				} else
				{
					newVer.setComplete(true);
					newVer.setSize(size);
					newVer.save(writer);
					newRec.setDirty(true);
				}
			} finally
			{
				writer.close();
				releaseRecord(newRec);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			// Rethrows unchanged; precise rethrow lets the method keep declaring only IOException,
			// the only checked exception the try can raise.
			throw e;
		}
	}

	public final void setUseDisplayPath(boolean value)
	{
		useDisplayPath = value;
	}

	// static accessors for the helper classes
	static final String storeNameOf(BackupSetFileSystem fs, String s, String flag, String comment)
	{
		return fs.getStoreName(s, flag, comment);
	}

	static final String hexPathOf(BackupSetFileSystem fs, String input)
	{
		return fs.toHexPath(input);
	}

	static final long crc32Of(BackupSetFileSystem fs, String input)
	{
		return fs.crc32(input);
	}

	static final File rootOf(BackupSetFileSystem fs)
	{
		return fs.root;
	}

	/**
	 * Returns the value it stored, for use in an expression; besides the resets at write start,
	 * this is the only shown way aborted changes.
	 */
	static final boolean setAborted(BackupSetFileSystem fs, boolean value)
	{
		fs.aborted = value;
		return value;
	}
}
