/*
 * Uploads backup block files from the "block" subfolder of a base directory by wrapping each file
 * as a BackupRequest and handing it to a WaitableSlot. run calls execute, which runs uploadBlocks.
 * Execute then fires a no-more-request event on the BackupSetEvent sink in a finally block, so
 * listeners learn the queue is finished even when listing or queuing fails. Files are taken in
 * BlockFileComparator order, and each request gets the next number from the shared Counter.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;

public class BackupBlockUploader implements Runnable {
    /**
     * Shared by all instances; it decides the order in which blocks are queued.
     */
    private static final Comparator fileComparator = new BlockFileComparator();
    private WaitableSlot uploader;
    private Counter context;
    private String hostName;
    private String logTag;
    private String clientName;
    private String serverName;
    private File blockDirectory;
    private BackupSetEvent eventSink;
    private String primaryKey;
    private String secondaryKey;
    /**
     * Public and not final, so callers can change the key that getStopKey returns.
     */
    public String stopKey = "BS_STOP_SUCCESS";
    /**
     * Lazily holds the String class for the constructor signature; once it is set, every String
     * slot in paramTypes reuses it.
     */
    static Class cachedClass;

    public BackupBlockUploader(String primaryKey, String secondaryKey, String logTag, String hostName,
                               WaitableSlot uploader, Counter context, String clientName,
                               String serverName, File baseDirectory, BackupSetEvent eventSink) {
        this.hostName = hostName;
        this.context = context;
        this.clientName = clientName;
        this.serverName = serverName;
        // Blocks are read only from this fixed subdirectory, never from baseDirectory itself.
        this.blockDirectory = new File(baseDirectory, "block");
        this.logTag = logTag;
        this.uploader = uploader;
        this.eventSink = eventSink;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    public final String getStopKey() {
        return this.stopKey;
    }

    /**
     * Any exception is printed rather than rethrown, so the thread ends quietly.
     */
    public final void run() {
        try {
            this.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void execute() {
        try {
            this.uploadBlocks();
        } finally {
            this.eventSink.fireNoMoreRequestEvent("");
        }
    }

    private final void uploadBlocks() {
        // listFiles returns null when the directory is missing or is not a directory, which leads
        // to the message in the else branch.
        File[] list = this.blockDirectory.listFiles();
        if (list != null) {
            Arrays.sort(list, fileComparator);
            for (int i = 0; list != null && i < list.length; ++i) {
                try {
                    File file = list[i];
                    if (!file.isDirectory()) {
                        System.out.println("[" + this.logTag + "] Uploading BackupBlock :" + file.getName());
                        // Opened for each file with a 32 KB buffer and handed to the request
                        // through setBlockStream.
                        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file), 32768);
                        // The signature is String, String, String, String, int, String, String,
                        // matching the seven values in args and the BackupBlockImpl constructor
                        // looked up below.
                        Class[] paramTypes = new Class[]{
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass,
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass,
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass,
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass,
                                Integer.TYPE,
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass,
                                cachedClass == null ? (cachedClass = classForName("java.lang.String")) : cachedClass};
                        // context.nextValue() is read once per block, so blocks are numbered in
                        // sorted order; a file that fails after this line has still used up its
                        // number.
                        Object[] args = new Object[]{
                                this.clientName, this.serverName, this.logTag, this.hostName,
                                new Integer(this.context.nextValue()), this.primaryKey, this.secondaryKey};
                        // A placeholder BackupBlockImpl is built only to get its runtime class;
                        // the real instance comes from newInstance with args.
                        Constructor cons = (new BackupBlockImpl(
                                "", "", "", "",
                                0, this.primaryKey, this.secondaryKey)).getClass().getConstructor(paramTypes);
                        BackupRequest backupReq = (BackupRequest) cons.newInstance(args);
                        backupReq.setBlockStream(stream);
                        // Login info is set again after construction, with the same four values
                        // that were passed to the constructor.
                        backupReq.setLoginInfo(this.clientName, this.serverName, this.logTag, this.hostName);
                        this.uploader.put(backupReq);
                    }
                } catch (Exception e) {
                    // A failure on one file is reported through the sink, and the loop moves on to
                    // the next file.
                    eventSink.fireLogErrorEvent(e.getMessage());
                    continue;
                }
            }
        } else {
            System.out.println("No Files in " + this.blockDirectory.getAbsolutePath());
        }
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no
     * checked-exception handling.
     */
    static final Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
