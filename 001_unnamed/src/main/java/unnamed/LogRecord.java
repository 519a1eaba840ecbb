package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One change of a local file system as its journal keeps it (LogWriter, LogFile) and as a
 * receiver redoes it (RedoManager): its type, its sequence number, the time it was made, the path
 * and the data of its type. In a log file: the type (1 byte), the sequence number and the time
 * (8 bytes each), the path (2-byte length, UTF-8), the data's length (4 bytes) and the data.
 */
public class LogRecord
{
    /**
     * Valid types are 1 to 7. A zero byte marks a record never finished, and read rejects any
     * other value.
     */
    static final byte OPEN = 1;
    static final byte WRITE = 2;
    static final byte CLOSE = 3;
    static final byte SET_TIME = 4;
    static final byte DELETE = 5;
    static final byte RENAME = 6;
    static final byte MKDIRS = 7;

    private final byte type;
    private final long sequence;
    private final long time;
    private final String name;
    private byte[] buffer;

    LogRecord(byte type, long sequence, long time, String name, byte[] buffer)
    {
        this.type = type;
        this.sequence = sequence;
        this.time = time;
        this.name = name;
        this.buffer = buffer;
    }

    public final String getName()
    {
        return name;
    }

    public final int getType()
    {
        return type;
    }

    public final void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }

    public final String getText() throws IOException
    {
        // For a rename the buffer holds the new path in UTF-8, shown after the arrow.
        return type == RENAME ? name + " -> " + new String(buffer, "UTF8") : name;
    }

    final int getSize() throws IOException
    {
        // Matches writeTo. For a 3-byte plain ASCII name and a 9-byte buffer: 1+8+8+2+3+4+9 = 35
        // bytes.
        return 1 + 8 + 8 + 2 + name.getBytes("UTF8").length + 4 + buffer.length;
    }

    final void writeTo(BufferedRandomAccessFile raf) throws IOException
    {
        raf.writeByte(type);
        raf.writeLong(sequence);
        raf.writeLong(time);
        raf.writeUTF(name);
        raf.writeInt(buffer.length);
        raf.write(buffer, 0, buffer.length);
    }

    /**
     * @return the record at the file's position, or null where a record was never finished (a
     * zero type).
     */
    static final LogRecord read(String path, BufferedRandomAccessFile raf) throws IOException
    {
        byte type = raf.readByte();
        // A zero type byte ends the readable records, because the rest was never written.
        if (type == 0)
        {
            return null;
        }
        // A type outside 1 to 7 stops the read with an error instead of reading garbage lengths.
        if (type < OPEN || type > MKDIRS)
        {
            throw new BackupIOException("Unknown record type " + type + " in log file " + path);
        }
        long sequence = raf.readLong();
        long time = raf.readLong();
        String name = raf.readUTF();
        byte[] buffer = new byte[raf.readInt()];
        raf.readFully(buffer);
        return new LogRecord(type, sequence, time, name, buffer);
    }

    /**
     * Does the change again on the file the manager maps the path to. Output streams stay open in
     * the manager between the records of one file.
     */
    final void redo(RedoManager manager) throws IOException
    {
        long start = System.currentTimeMillis();
        String path = manager.formatLogText(name);
        CachedStream stream;
        switch (type)
        {
        case OPEN:
            // A stream already open for the path is kept. Only a new one is opened.
            if (manager.getAndTouchStream(path) == null)
            {
                // buffer[0] nonzero opens the file to append. Zero truncates it.
                manager.addStream(path, new CachedStream(open(path, buffer[0] != 0), time));
                manager.recordNewStream();
            }
            else
            {
                manager.recordExistingStream();
            }
            manager.recordRedoTime(manager.OP_CREATE, start);
            break;
        case WRITE:
            stream = manager.getAndTouchStream(path);
            if (stream == null)
            {
                // A WRITE with no open stream opens the file to append, so earlier data is kept.
                stream = new CachedStream(open(path, true), time);
                manager.addStream(path, stream);
                manager.recordNewStream();
            }
            // The first buffer byte is not file data, so bytes 1 to length-1 are written.
            long writeStart = System.currentTimeMillis();
            ((OutputStream) stream.getStream()).write(buffer, 1, buffer.length - 1);
            manager.recordRedoTime(manager.OP_WRITE, writeStart);
            manager.touchStream(path, time);
            manager.recordRedoTime(manager.OP_REDO_WRITE, start);
            break;
        case CLOSE:
            // The buffer's first 8 bytes are the modified time. It goes on the open stream before
            // it closes, or on the file when none is open.
            long modified = ByteUtils.bytesToLongAt(buffer, 0);
            stream = manager.getStream(path);
            if (stream != null)
            {
                stream.setLastModified(modified);
                manager.closeStream(path);
            }
            else
            {
                new File(path).setLastModified(modified);
            }
            manager.recordRedoTime(manager.OP_CLOSE, start);
            break;
        case SET_TIME:
            manager.touchStream(path, ByteUtils.bytesToLongAt(buffer, 0));
            break;
        case DELETE:
            // Any open stream is closed first, so the file is not held open while it is deleted or
            // renamed.
            manager.closeStream(path);
            new File(path).delete();
            break;
        case RENAME:
            manager.closeStream(path);
            new File(path).renameTo(new File(manager.formatLogText(new String(buffer, "UTF8"))));
            break;
        default:
            // Only MKDIRS reaches here, since read rejects every other type.
            new File(path).mkdirs();
        }
    }

    private static final OutputStream open(String path, boolean append) throws IOException
    {
        // Parent folders are made first, so a file in a folder not yet redone can still be opened.
        File parent = new File(path).getParentFile();
        if (parent != null)
        {
            parent.mkdirs();
        }
        return new BufferedOutputStream(new FileOutputStream(path, append));
    }
}
