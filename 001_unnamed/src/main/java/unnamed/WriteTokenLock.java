package unnamed;

/**
 * The one write token of a local file system. A thread holds it for each change, from opening an
 * output stream until the stream is closed, and while the file system is frozen to turn its
 * journal on or off; other threads wait for it. The holding thread may take it again.
 */
class WriteTokenLock
{
    private Thread holder = null;
    private int holds = 0;

    WriteTokenLock(LocalFileSystem owner, Object access)
    {
    }

    public final synchronized void acquireWriteToken(String message)
    {
        Thread current = Thread.currentThread();
        // The holding thread passes straight through and only raises the count. Other threads wait
        // until the count drops to zero.
        while (holds > 0 && holder != current)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
        holder = current;
        // Each acquire needs exactly one release. freeze and unfreeze count as one such pair.
        holds++;
        if (LfsDebugFlags.lfsDebug)
        {
            LocalFileSystem.debugLog("[WriteTokenLock] acquired: " + message);
        }
    }

    public final synchronized void releaseWriteToken()
    {
        // A release while nothing is held does nothing. Only the last release clears the holder
        // and wakes the waiting threads.
        if (holds > 0 && --holds == 0)
        {
            holder = null;
            notifyAll();
        }
    }

    public final void releaseToken(String message)
    {
        if (LfsDebugFlags.lfsDebug)
        {
            LocalFileSystem.debugLog("[WriteTokenLock] released: " + message);
        }
        releaseWriteToken();
    }

    public final void freeze()
    {
        acquireWriteToken("freeze");
    }

    public final void unfreeze()
    {
        releaseWriteToken();
    }
}
