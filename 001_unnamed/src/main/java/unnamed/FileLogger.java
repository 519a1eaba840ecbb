/*
 * Writes queued messages to a log file from a background thread, batching writes and rotating the
 * file by size. run is the thread body: it sleeps writeInterval on a PausableTimer, then takes
 * every waiting message from the inherited queue and appends them in one open-write-close cycle.
 * Before each batch the file is rotated if it has reached maxSize. stop coordinates with that loop
 * through shared flags and locks: it waits for run to signal it is active, sets terminated, pauses
 * the timer and blocks until run notifies stoppedLock on exit.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileLogger
extends MessageQueueHolder
implements Runnable
{

    /**
     * Debug tracing is on only when this system property equals true, ignoring case; it is read
     * once when the class loads.
     */
    public static final String debugProperty =
    System.getProperty("com.ixdaria.afc.log.FileLogger.debug");
    public static final boolean debug = "true".equalsIgnoreCase(debugProperty);


    private long maxSize;
    private int maxBackups;
    private long writeInterval;
    private boolean terminated;
    private File file;

    private static final String lineSeparator =
        System.getProperty("line.separator");

    /**
     * run resumes this timer when it starts, and stop pauses it when it sets terminated.
     */
    private PausableTimer waitQueue = new PausableTimer();
    /**
     * stoppedLock carries the exit notice from run to stop, and idleLock guards idleFlag. runLock
     * makes a second run call wait until the first loop has ended.
     */
    private Object stoppedLock = new Object();
    private Object idleLock = new Object();
    private Object spareLock = new Object();
    private Object runLock = new Object();


    /*
     *  Creates a logger that appends queued messages to the given file.
     *
     *  @param ipMaxSize If the log file is larger than this size it will be 
     *      renamed and a new file will be created.
     *  @param ipMaxBackups number of backup files
     *  @param ipWriteInterval sleep interval in miliseconds, this is a very
     *              important parameter that will reduce the number of
     *              write operation to the disk.
     */
    public FileLogger(File iFile,
        long ipMaxSize, int ipMaxBackups, long ipWriteInterval)
    {

        file = iFile;
        maxSize = ipMaxSize;
        maxBackups = ipMaxBackups;
        writeInterval = ipWriteInterval;

        terminated = false;
    }

    public final File getFile()
    {
        return file;
    }

    private int errorCount = 0;
    /**
     * run sets this once its loop is about to start, and stop clears it when it takes over the
     * shutdown. stop will not stop a logger that never reached this point.
     */
    private boolean idleFlag = false;
    
    public final void run()
    {
        synchronized (runLock)
        {
            if (debug)
            {
                System.out.println("Starting FileLogger (" + hashCode() +
                    ") ThreadName=" + Thread.currentThread().getName() +
                    " ...");
                Thread.dumpStack();
            }
            terminated = false;
            waitQueue.resume();
            synchronized (idleLock)
            {
                idleFlag = true;
                idleLock.notifyAll();
            }

            Message msg = null;
            do
            {
                if (debug)
                {
                    System.out.println("Inside while loop thread " + Thread.currentThread().getName());
                }
                try
                {
                    waitQueue.sleep(writeInterval);
                    // A message whose write threw stays in msg, so the next pass retries it before
                    // taking new ones.
                    if (msg == null)
                    {
                        msg = takeMessage();
                    }

                    if (msg != null)
                    {
                        // Rotation is checked once per batch, not per line, so a file can grow
                        // past maxSize by up to one batch.
                        rotate();
                        if (!file.exists())
                        {
                            File p = file.getParentFile();
                            if (p != null) p.mkdirs();
                        }
                        // The file is opened in append mode as UTF-8 with a 32 KB buffer, and
                        // closed after each batch so it is not held open between sleeps.
                        FileOutputStream fout = new FileOutputStream(file.toString(), true);
                        Writer w = new OutputStreamWriter(fout, "UTF8");
                        Writer out = new BufferedWriter(w, 32768);
                        try
                        {
                            for ( ; ; )
                            {

                                writeLine(out, msg.toString());

                                msg = takeMessage();
                                if (msg == null) break;
                            }
                        }
                        finally
                        {
                            out.close();
                        }
                        errorCount = 0;
                        msg = null;

                    }
                }
                catch (Exception e)
                {
                    errorCount++;
                    // Only every 16th consecutive failure is printed (counts 16, 32, ...), so a
                    // lasting disk error does not flood stderr; a successful batch resets the
                    // count.
                    if ((errorCount & 0xf) == 0)
                        e.printStackTrace(System.err);
                }

                // Checked after the write step, so the pass already under way still drains the
                // queue before the loop exits.
                if (terminated) break;

            }
            while (true);

            synchronized (stoppedLock)
            {
                if (debug)
                {
                    System.out.println("Notifying oStopped...");
                }
                stoppedLock.notifyAll();
            }
        }
    }

    private final void writeLine(Writer out, String str)
        throws IOException
    {
        out.write(str);
        out.write(lineSeparator);
    }

    /**
     * Blocks until run has finished. A second call after termination returns at once. If run has
     * not set idleFlag after waiting up to 15 seconds, the call returns without stopping anything.
     */
    public final void stop()
    {
        if (debug)
            System.out.println("Stopping FileLogger (" + hashCode() +
                ") ...");
        if (terminated)
        {
            return;
        }

        // stoppedLock is held from before terminated is set until wait releases it, so run cannot
        // send its exit notice before stop is waiting for it.
        synchronized (stoppedLock)
        {
            synchronized(idleLock)
            {
                if (!idleFlag)
                {
                    try {idleLock.wait(15000L);} catch (InterruptedException ie) {}
                    if (!idleFlag)
                    {
                        return;
                    }
                }
                idleFlag = false;
            }
            terminated = true;
            if (debug)
                System.out.println("lWriteInterval = " + writeInterval +
                    ", bTerminated is set to " + terminated +
                    ", interrupting idle...");
            waitQueue.pause();
            try
            {
                stoppedLock.wait();
            }
            catch (InterruptedException ie)
            {
                System.err.println(ie.getMessage());
            }
        }
        if (debug)
            System.out.println("FileLogger (" + hashCode() + ") stopped! ");
        return;
    }


    /**
     * Does nothing when maxSize is negative or the file is still smaller than maxSize. Otherwise
     * numbered backups shift up by one, starting from the highest, and any file already at a
     * target name is replaced; then the live file becomes .1. With maxBackups 2: log.2 becomes
     * log.3, log.1 becomes log.2, log becomes log.1, and a new empty log is created.
     */
    private final void rotate()
    throws IOException
    {
        if (maxSize < 0L) return;
        if (file.length() < maxSize) return;

        String path = file.getPath();

        for (int i=maxBackups; i>=1; i--)
        {
            File currentFile = new File(path + "." + new Integer(i).toString());
            File nextFile = new File(path + "." + new Integer(i+1).toString());
            if (currentFile.exists())
            {
                if (nextFile.exists())
                    nextFile.delete();
                currentFile.renameTo(nextFile);
            }

        }
        File rotatedFile = new File(path + ".1");
        file.renameTo(rotatedFile);

        file = new File(path);
        file.createNewFile();
        if (debug)
        {
            System.out.println("new log file created");
        }
        
    }




}
