/*
 * Writes typed log records into numbered log files in the settings' log directory. Each add method
 * wraps its arguments in a record and hands it to appendRecord. appendRecord moves to a new file
 * whenever the current file refuses a record. open must run before any record is added, because it
 * creates the first file. Each switch advances the sequence number stored in the settings and
 * saves it before the new file is made, so a restart goes on from the next number. The static
 * helpers map sequence numbers to file names such as log001a.alf and back again.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class LogWriter implements LfsDebugFlags {
    private LruCacheMap cache;
    /**
     * This limit is passed to each LogFile that switchLogFile creates.
     */
    private int maxFileSize;
    private BackupSettings settings;
    private long timeout;
    private LogFile logFile;
    private File logDir;
    /**
     * Makes open and close idempotent: a second open does not start another file, and close does
     * nothing until open has succeeded.
     */
    private boolean open;

    LogWriter(BackupSettings settings) {
        // The default file size limit of 20971520 is 20 × 1024 × 1024 bytes.
        this(settings, 20971520, 5000L);
    }

    LogWriter(BackupSettings settings, int maxFileSize, long timeout) {
        cache = new BoundedList(1024);
        open = false;
        this.settings = settings;
        this.maxFileSize = maxFileSize;
        this.timeout = timeout;
        logDir = settings.getLogDir();
    }

    /**
     * Every add method follows the same pattern: it builds one record of the matching subtype and
     * sends it to the synchronized appendRecord, so records from several threads are written one
     * at a time.
     */
    final void addByteRecord(long client, long record, String uri, byte[] target, int length, int index, byte builtin) throws BackupIOException {
        LogRecord r = new ByteLogRecord(client, record, uri, target, length, index, builtin);
        appendRecord(r);
    }

    final void addBooleanRecord(long client, long record, String uri, boolean value) throws BackupIOException {
        LogRecord r = new BooleanLogRecord(client, record, uri, value);
        appendRecord(r);
    }

    final void addByteLongRecord(long client, long record, String uri, long value, byte index, long target)
            throws BackupIOException {
        LogRecord r = new ByteLongLogRecord(client, record, uri, value, index, target);
        appendRecord(r);
    }

    final void addLongRecord(long client, long record, String uri, long length) throws BackupIOException {
        LogRecord r = new LongLogRecord(client, record, uri, length);
        appendRecord(r);
    }

    final void addBaseRecord(long client, long record, String uri) throws BackupIOException {
        LogRecord r = new BaseLogRecord(client, record, uri);
        appendRecord(r);
    }

    final void addStringRecord(long client, long record, String uri, String target) throws BackupIOException {
        LogRecord r = new StringLogRecord(client, record, uri, target);
        appendRecord(r);
    }

    final void addTimestampRecord(long client, long record, String uri) throws BackupIOException {
        LogRecord r = new TimestampLogRecord(client, record, uri);
        appendRecord(r);
    }

    /**
     * Each successful open starts a new file with a new sequence rather than reopening the last
     * one. IOException is rethrown as BackupIOException, and open stays false so that a later call
     * can try again.
     */
    public final synchronized void open() throws BackupIOException {
        if (open)
            return;
        try {
            switchLogFile();
        } catch (IOException ex) {
            if (lfsDebug)
                ex.printStackTrace();
            throw new BackupIOException(ex.getMessage());
        }
        open = true;
    }

    /**
     * The debug branch only logs the state of the directory and the file. The real work is closing
     * logFile and clearing the flag.
     */
    public final synchronized void close() {
        if (!open)
            return;
        if (lfsDebug) {
            Logger.log("Closing lfCurrent...");
            if (logDir == null)
                Logger.log("Log dir is null");
            else if (logDir.exists())
                if (logFile == null)
                    Logger.log("lfCurrent is null");
                else if (logFile.getFile() == null)
                    Logger.log("lfCurrent.getLogFile is null");
                else if (logFile.getFile().exists())
                    Logger.log((new StringBuffer()).append("Log dir exists, and log file ")
                            .append(logFile.getFile().getAbsolutePath()).append(" exists").toString());
                else
                    Logger.log((new StringBuffer()).append("Log dir exists, but log file ")
                            .append(logFile.getFile().getAbsolutePath()).append(" does not exist").toString());
            else
                Logger.log((new StringBuffer()).append("Log dir ").append(logDir.getAbsolutePath())
                        .append(" does not exist").toString());
        }
        if (logFile != null)
            logFile.close();
        open = false;
    }

    public final synchronized short getCurrentSequence() {
        return settings.getLogSequence();
    }

    /**
     * Removes the whole log directory. Nothing here closes the current file first.
     */
    public final synchronized void deleteLogDir() {
        FileUtil.deleteDir(logDir);
    }

    /**
     * Order matters. The old file is closed first, then createNewLogFile advances and saves the
     * sequence, so getCurrentSequence already returns the new number. Any leftover file with that
     * name is deleted so the new LogFile starts empty.
     */
    final synchronized void switchLogFile() throws IOException {
        Logger.log("switching log file...");
        if (logFile != null)
            logFile.close();
        Logger.log("closed current log file");
        File lf = createNewLogFile();
        short sl = getCurrentSequence();
        if (lf.exists())
            lf.delete();
        logFile = new LogFile(lf, maxFileSize, settings, sl);
        Logger.log("log file switched.");
    }

    /**
     * If the requested sequence is the file being written right now, its header is rewritten
     * before the redo job reads it. Older files are passed on unchanged.
     */
    public final File prepareLogFile(RedoManager redoJob, short sequence) throws IOException {
        File fn = getLogFileFor(sequence);
        if (logFile.getFile().equals(fn))
            logFile.writeHeader();
        redoJob.redoLogFile(fn);
        return fn;
    }

    // Handle appending a new LogRecord to the LogFile
    private final synchronized void appendRecord(LogRecord record) throws BackupIOException {
        try {
            // never runs; keeps the InterruptedException handler valid
            if (false) {
                throw (InterruptedException) null;
            }
            // append2 returning false means the current file will not take the record, so a new
            // file is opened and the same record is tried again there.
            while (!logFile.append2(record)) {
                switchLogFile();
            }
        } catch (InterruptedException ex) {
            throw new BackupIOException(ex.getMessage());
        } catch (IOException ex) {
            throw new BackupIOException(ex.getMessage());
        }
    }

    /**
     * Masking with Short.MAX_VALUE wraps the sequence within 0..32767. For example, 32767 + 1 =
     * 32768, and masking gives 0.
     */
    public static final short nextSequence(short s) {
        return (short) ((s + 1) & Short.MAX_VALUE);
    }

    /**
     * This wraps the other way: 0 − 1 = −1, and masking gives 32767.
     */
    public static final short previousSequence(short s) {
        return (short) ((s - 1) & Short.MAX_VALUE);
    }

    private final synchronized File createNewLogFile() throws IOException {
        // The new sequence is saved in the settings before the file exists. A failure after this
        // point still uses up that number.
        short ns = nextSequence(settings.getLogSequence());
        File lf = getLogFileFor(ns);
        settings.setLogSequence(ns);
        settings.save();
        return lf;
    }

    public final File getLogFileFor(short s) {
        return new File(logDir, formatLogFileName(s));
    }

    public static final String formatLogFileName(short s) {
        String tmpS;
        // Pads the hex form to at least four digits. For example, 26 becomes "1a" and then
        // log001a.alf, and 4096 becomes log1000.alf. Sequences from nextSequence never need more
        // than four digits.
        if (s >= 4096)
            tmpS = Integer.toHexString(s);
        else if (s >= 256)
            tmpS = (new StringBuffer()).append("0").append(Integer.toHexString(s)).toString();
        else if (s >= 16)
            tmpS = (new StringBuffer()).append("00").append(Integer.toHexString(s)).toString();
        else
            tmpS = (new StringBuffer()).append("000").append(Integer.toHexString(s)).toString();
        StringBuffer sb = new StringBuffer();
        sb.append("log").append(tmpS).append(".alf");
        return sb.toString();
    }

    public static final short parseLogFileSequence(String fileName) {
        StringBuffer sb = new StringBuffer();
        // Strips the "log" prefix and the ".alf" suffix and reads the rest as hex. For example,
        // log001a.alf gives "0x001a", which is 26.
        sb.append("0x").append(fileName.substring("log".length(), fileName.length() - ".alf".length()));
        int retval = -1;
        try {
            // Text that is not valid hex, or a value above 32767, throws NumberFormatException.
            // The method then returns −1.
            retval = Short.decode(sb.toString()).shortValue();
        } catch (NumberFormatException e) {

        }
        return (short) retval;
    }

    public static final File[] listLogFiles(String logpath) {
        File dir = new File(logpath);
        // LogFileFilter decides which names count as log files. File.listFiles returns null if
        // logpath is not a readable directory.
        return dir.listFiles(new LogFileFilter());
    }
}
