/*
 * Stores rows one after another in a random-access file, each addressed by its byte offset, with
 * the first row at offset 16. Rows are appended at endOffset and read back as instances made by
 * the row factory. Deleting goes through the row's own deleteFrom, and list and getNextRow skip
 * rows that report isDeleted. open() builds only a RecordFileHeader; the underlying file and
 * endOffset are set through the static accessors at the end.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

class DataFile implements DataFileAccess
{
	private RecordFileHeader rowIndex;	
	private BufferedRandomAccessFile randomAccessFile;
	
	private File file;
	private int rowLength;
	private long endOffset;
	private DataRow rowFactory;
	/**
	 * Makes add, delete and getNextRow throw while false, and makes close do nothing before open
	 * or after close.
	 */
	private boolean open = false;

	public DataFile(File file, int rowLength, DataRow rowFactory)
	{
		this.file = file;
		this.rowLength = rowLength;	
		this.rowFactory = rowFactory;
	}

	public final void open()
	throws EOFException
	{
		rowIndex = new RecordFileHeader(this, false);
		open = true;
	}

	public final void close()
	{
		if(!open)return;		
		if(DEBUG)
			System.out.println(DateUtil.getTimestamp() + "[AFTDataFile.close] Close " + file.getPath());
		flush();
		if(randomAccessFile != null)randomAccessFile.close();
		open = false;
	}

	public final long add(DataRow row)
	throws IOException
	{
		if(!open)
			throw new BackupException3("[AFTDataFile.add] DataFile not open !");		
		// The offset is set before the write, and endOffset then moves to the pointer after it, so
		// rows lie back to back.
		row.setOffset(endOffset);
		row.writeTo(randomAccessFile);		
		endOffset = randomAccessFile.getFilePointer();		
        if(DEBUG)
			System.out.println(DateUtil.getTimestamp() + "[AFTDataFile.add] Offset=0x" + Long.toHexString(endOffset) + " Row=" + row.toString());
		return row.getOffset();
	}

	public final void delete(long offset)
	throws IOException
	{
		if(!open)
			throw new BackupException3("[AFTDataFile.delete] DataFile not open !");
		// Reads the row back at that offset first, so that deleteFrom runs on a row already loaded
		// from this file.
		DataRow row = get(offset);
		row.deleteFrom(randomAccessFile);
		if(DEBUG)
			System.out.println("Deleted Offset=0x" + Long.toHexString(offset) + " File=" + file.getName() + " " + row.toString());		
	}

	public final void delete(DataRow row)
	throws IOException
	{
		delete(row.getOffset());
	}

	public final Collection list()
	throws IOException
	{
		DataRow r;
        if(DEBUG)
			System.out.println(DateUtil.getTimestamp() + "[AFTDataFile.list] Listing all rows ...");
		Collection list = new Vector(10, 256);		
		// Skips the 16 bytes before the first row; each readFrom moves the pointer past one row
		// until endOffset is reached.
		randomAccessFile.seek(16);
		while(randomAccessFile.getFilePointer() < endOffset)
		{
			r = (DataRow)rowFactory.createInstance();			
			r.setOffset(randomAccessFile.getFilePointer());
			r.readFrom(randomAccessFile);
			if(!r.isDeleted())
			{
				list.add(r);
				if(DEBUG)
					System.out.println(DateUtil.getTimestamp() + "[AFTDataFile.list] Row=" + r.toString());
			}					
		}
		return list;
	}

	public final long getNextRow(long startOffset, DataRow row)
	throws IOException
	{
		long index = startOffset;
		if (!open)
			throw new BackupException3("[AFTDataFile.getNextRow] DataFile not open !");
		// Offsets below 16 fall before the first row, so the scan starts there instead. The result
		// is the pointer just past the live row found, ready to pass back in as the next start; -1
		// means every row from there to endOffset is deleted.
		if (index < 16)
			index = 16;
		for (; index < endOffset; index = randomAccessFile.getFilePointer())
		{
			// The loop step reads the file pointer after readFrom, so each row read must leave the
			// pointer at the start of the next row.
			row.setOffset(index);
			row.readFrom(randomAccessFile);
			if (!row.isDeleted()) {
				return randomAccessFile.getFilePointer();
			}
		}
		return -1;
	}
	
	public final void deleteFile()
	{
		if(DEBUG)
			System.out.println(DateUtil.getTimestamp() + "[AFTDataFile.deleteFile] Delete " + file.getPath());
		if(randomAccessFile != null)randomAccessFile.close();
		if(file != null)file.delete();
	}

	public final DataRow get(long offset)
	throws IOException
	{		
		try
		{
			DataRow row = (DataRow)rowFactory.createInstance();
			row.setOffset(offset);
			row.readFrom(randomAccessFile);			
			return row;
		}
		catch(IOException e)
		{
			String errMsg = "[AFTDataFile.get] Error getting row from";
			errMsg += " File='" + file.getAbsolutePath() + "'";
			errMsg += " Reason=" + e.getMessage();
			// Puts the current thread in front and names the file, keeping only the message of the
			// caught exception.
			errMsg = Thread.currentThread() + errMsg;
			throw new IOException(errMsg);
		}
	}	

	public final long getEndOffset()
	{
		return endOffset;
	}

	public final void flush()
	{
		if(randomAccessFile != null) {
			// Runs only once a file is attached; the header is flushed before the file is synced.
			rowIndex.flush();
			randomAccessFile.sync();
		}
	}

	/**
	 * Static accessors let other code set or read an instance's file, row length, underlying file
	 * and end offset; each setter returns the value it stored.
	 */
	static final BufferedRandomAccessFile setRandomAccessFile(DataFile dataFile, BufferedRandomAccessFile value) {
		return dataFile.randomAccessFile = value;
	}

	static final File getFile(DataFile dataFile) {
		return dataFile.file;
	}

	static final int getRowLength(DataFile dataFile) {
		return dataFile.rowLength;
	}

	static final BufferedRandomAccessFile getRandomAccessFile(DataFile dataFile) {
		return dataFile.randomAccessFile;
	}

	static final long getEndOffset(DataFile dataFile) {
		return dataFile.endOffset;
	}

	static final long setEndOffset(DataFile dataFile, long value) {
		return dataFile.endOffset = value;
	}
}
