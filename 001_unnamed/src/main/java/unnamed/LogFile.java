/*
 * Keeps an append-only log file with a 16-byte header: the record count, then the offset where the
 * next record goes. Records are written at that offset until the next one would reach maxSize. The
 * counters live in memory while records are added. They go back to the header only through
 * writeHeader, and close calls writeHeader once.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class LogFile implements LfsDebugFlags
{
    static byte FLAG_NONE = 0;
    static byte FLAG_SET = 1;
    
    private boolean closed = false;
    
    private File file;
    private int maxSize;
    private BackupSettings owner;
    private short sequence;
    
    private long recordCount;
    
    /** Points to the next available space to store logs. */
    private long writeOffset;
    private BufferedRandomAccessFile raf;
    
    LogFile(File file, int maxSize, BackupSettings owner, short seq)
    throws EOFException
    {
        this.file = file;
        this.maxSize = maxSize;
        this.owner = owner;
        this.sequence = seq;
        open();
    }
    
    final File getFile()
    {
        return file;
    }
    
    private final void open()
    throws EOFException
    {
        if(!file.exists())
        {
            File parent = file.getParentFile();
            if(parent != null && !parent.exists())
                parent.mkdirs();
            recordCount = 0;
            // The 16 bytes are the two 8-byte header longs, so the first record starts right after
            // the header.
            writeOffset = 16;
            raf = new BufferedRandomAccessFile(file, "rw", 14);
            raf.writeLong(recordCount);
            raf.writeLong(writeOffset);
        }
        else
        {
            raf = new BufferedRandomAccessFile(file, "rw", 14);
            // An existing file resumes from its stored header, so appending continues where it
            // stopped.
            recordCount = raf.readLong();
            writeOffset = raf.readLong();
        }
    }
    
    final synchronized boolean append2(LogRecord rec)
    throws IOException
    {
        int writePos = (int) writeOffset;
        // A record fits only if its end stays strictly below maxSize. For example, offset 100,
        // size 50 and maxSize 150 gives false.
        if(writePos + rec.getSize() < maxSize)
        {
            raf.seek(writeOffset);
            rec.writeTo(raf);
            ++recordCount;
            // The next offset is taken from where the write actually ended.
            writeOffset = raf.getFilePointer();
        }
        else return false;
        if(LfsDebugFlags.lfsDebug) System.out.println(
    		"[LogFile.log] '" + rec.getName() + "' Type='" + 
    		Integer.toString(rec.getType()) + "' Seq='0x" + 
    		Integer.toHexString(sequence) + "' Offset='0x" + 
    		Integer.toHexString(writePos) + "'");
        return true;
    }
    
    public final synchronized void writeHeader()
    {
        // Buffered data is synced before the header at position 0 is overwritten.
        raf.sync();
        raf.seek(0);
        raf.writeLong(recordCount);
        raf.writeLong(writeOffset);
    }
    
    public final synchronized void close()
    {
        // A second close does nothing.
        if(closed) return;
        writeHeader();
        raf.close();
        closed = true;
    }
}
