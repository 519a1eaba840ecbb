/*
 * Writes bytes to a file and, while the FileManager has logging enabled and tracking is on, also
 * hands a copy of every written slice to its appendData together with the backup stream and file
 * name. When a backup stream is supplied no file is opened, so bytes go only to appendData.
 * close() acts once and, in a finally block, reports the close to recordClose with a timestamp.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class TimestampFileOutputStream extends OutputStream implements LfsDebugFlags {
    private OutputStream fileStream = null;

    private OutputStream backupStream = null;

    private boolean closed = false;

    private FileManager logWriter;

    private String fileName;

    private boolean trackModifiedTime = true;

    TimestampFileOutputStream(FileManager manager, String name, boolean append, OutputStream backupStream,
                              boolean trackModifiedTime) throws FileNotFoundException {
        logWriter = manager;
        fileName = name;
        this.backupStream = backupStream;
        // fileStream is opened only when backupStream is null, so the two are never both set here.
        if (backupStream == null) {
            fileStream = new FileOutputStream(name, append);
        }
        this.trackModifiedTime = trackModifiedTime;
    }

    public final void write(int b) throws IOException {
        // Wrapped in a one-byte array so every write goes through write(byte[], int, int).
        byte[] buff = new byte[1];
        buff[0] = (byte) b;
        write(buff, 0, buff.length);
    }

    public final void write(byte bytes[]) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public final void write(byte[] bytes, int offset, int len)
            throws IOException {
        if (fileStream != null)
            fileStream.write(bytes, offset, len);
        if (logWriter.isLoggingEnabled() && trackModifiedTime) {
            // Copies exactly the len bytes being written so appendData receives them starting at
            // offset 0.
            byte[] bytes2 = new byte[len];
            System.arraycopy(bytes, offset, bytes2, 0, len);
            logWriter.appendData(backupStream, fileName, bytes2, 0, len);
        }
    }

    public final void flush() throws IOException {
        if (fileStream != null)
            fileStream.flush();
        if (backupStream != null)
            backupStream.flush();
    }

    /**
     * Synchronized with the closed flag, so repeated or concurrent calls report the close only
     * once.
     */
    public final synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Defaults to the current time and is replaced by the file's lastModified value only when
        // logging and tracking are both on.
        long time = System.currentTimeMillis();

        long lastModifiedTime = 0L;
        try {
            if (fileStream != null)
                fileStream.close();
            if (logWriter.isLoggingEnabled() && trackModifiedTime) {
                File file = new File(fileName);
                time = file.lastModified();
                Date date = new Date(time);
                if (lfsDebug)
                    System.out.println((new StringBuffer()).append("Setting last modified time of file ")
                            .append(fileName).append(" to ").append(date).toString());
            }
        } finally {
            // In finally so recordClose runs and closed is set even when closing the file stream
            // throws.
            logWriter.recordClose(fileName, time, LogFile.FLAG_NONE, lastModifiedTime,
                    backupStream, trackModifiedTime,
                    (new StringBuffer()).append("closing file: ").append(fileName).toString());
            closed = true;
        }
    }
}
