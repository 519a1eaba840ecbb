package unnamed;

/**
 * Once paused, every sleep returns at once until resume() is called. pause() also wakes any thread
 * that is currently sleeping.
 */
public class PausableTimer
{

    public PausableTimer()
    {
        paused = false;
    }

    public final synchronized void sleep(long l)
    {
        long l1 = 60000L;
        // Non-positive delays return at once.
        if(l <= 0L)
            return;
        if(paused)
            return;
        try
        {
            // For example, 150000 ms waits 60000, 60000, then 30000 ms, checking paused after each
            // full slice. A notify from resume ends only the current wait.
            if(l < l1)
            {
                wait(l);
            } else
            {
                long l2 = System.currentTimeMillis() + l;
                long l3;
                // long delays are waited out in slices of at most one minute
                do
                {
                    if((l3 = l2 - System.currentTimeMillis()) < 0L)
                        return;
                    if(l3 > l1)
                    {
                        wait(l1);
                        if(paused)
                            return;
                    } else
                    {
                        wait(l3);
                        return;
                    }
                } while(true);
            }
        }
        catch(InterruptedException _ex) { }
    }

    public final synchronized void pause()
    {
        paused = true;
        notifyAll();
    }

    /**
     * The stop listeners' names for pause: ends the current and every later sleep at once.
     */
    public final void wakeUp()
    {
        pause();
    }

    public final void stop()
    {
        pause();
    }

    /**
     * The watch threads' names for sleep.
     */
    public void waitFor(long l)
    {
        sleep(l);
    }

    /**
     * Unlike pause(), this sleeps for l milliseconds.
     */
    public final void pause(long l)
    {
        sleep(l);
    }

    public final synchronized void resume()
    {
        paused = false;
        notifyAll();
    }

    private boolean paused;
}
