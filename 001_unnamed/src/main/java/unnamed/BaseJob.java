package unnamed;

/**
 * A job that repeats its work in its own thread, once an interval, until it is stopped
 * (AbstractWorkerThread, the replication sender).
 */
public abstract class BaseJob implements Runnable
{
    private final long interval;
    private final PausableTimer timer = new PausableTimer();
    private boolean stopRequested = false;

    protected BaseJob(long interval)
    {
        this.interval = interval;
    }

    /**
     * Calls onStart once an interval until stopSending; releaseThread when it ends.
     */
    public void run()
    {
        try
        {
            // If stopSending comes before run, onStart never runs.
            while (!stopRequested)
            {
                onStart();
                // timer.pause from stopSending wakes this sleep early.
                timer.sleep(interval);
            }
        }
        finally
        {
            // releaseThread runs even when onStart throws.
            releaseThread();
        }
    }

    /**
     * One pass of the work.
     */
    protected void onStart()
    {
    }

    /**
     * Called in the job's thread as it ends.
     */
    protected void releaseThread()
    {
    }

    /**
     * Ends the job after the pass in progress; a wait between passes ends at once.
     */
    public void stopSending()
    {
        stopRequested = true;
        timer.pause();
    }
}
