/*
 * Writes log lines for replication to one PrintStream, chosen when the logger is made and standard
 * output by default. Each line is prefixed with the current time and the calling thread's name,
 * and the level methods add a bracketed tag. It also keeps a list of registered worker threads,
 * with no duplicates, and an owner thread, both guarded by the logger's own lock.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The log of the replication sender and receiver: one line a message, stamped with the time, the
 * thread and the level, on the given stream. It also keeps the worker threads registered with it
 * and the thread that owns the receiver's task.
 */
public class RpsLogger
{
    private final PrintStream out;
    private final ArrayList threads = new ArrayList();
    private Thread ownerThread;

    public RpsLogger()
    {
        this(System.out);
    }

    public RpsLogger(PrintStream out)
    {
        this.out = out;
    }

    /**
     * Synchronized on the logger, so whole lines from different threads are written one after
     * another; for example, logWarning("x") on thread T1 prints the time, then "T1 [Warning] x".
     */
    public final synchronized void log(String message)
    {
        out.println(DateUtil.currentTimeString() + " " + Thread.currentThread().getName() + " " + message);
    }

    public final void logMessage(String message)
    {
        log(message);
    }

    public final void logInfo(String message)
    {
        log("[Info] " + message);
    }

    public final void logDebug(String message)
    {
        log("[Debug] " + message);
    }

    public final void logWarning(String message)
    {
        log("[Warning] " + message);
    }

    public final void logError(String message)
    {
        log("[Error] " + message);
    }

    public final void logError(Exception e)
    {
        logError(e.getMessage());
    }

    /**
     * The message is always logged at error level; the stack trace goes to the same stream only
     * when RpsProtocol.debugEnabled is set.
     */
    public final void logException(Exception e)
    {
        logError(e.getMessage());
        if (RpsProtocol.debugEnabled)
        {
            e.printStackTrace(out);
        }
    }

    public final void startRefreshUnlogged(String position)
    {
        logInfo(position + " Refreshing unlogged files ...");
    }

    public final void endRefreshUnlogged(String position)
    {
        logInfo(position + " Refreshing unlogged files ended");
    }

    public final void startReplicateUnsync(String position)
    {
        logInfo(position + " Replicating unsynchronized files ...");
    }

    public final void endReplicateUnsync(String position)
    {
        logInfo(position + " Replicating unsynchronized files ended");
    }

    /**
     * A thread already in the list is not added again, so a single unregisterThread call takes it
     * out.
     */
    public final synchronized void registerThread(Thread thread)
    {
        if (!threads.contains(thread))
        {
            threads.add(thread);
        }
    }

    public final synchronized void unregisterThread(Thread thread)
    {
        threads.remove(thread);
    }

    public final synchronized void setOwnerThread(Thread thread)
    {
        ownerThread = thread;
    }
}
