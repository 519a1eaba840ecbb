/*
 * Puts increasing integers into a shared slot, starting at 0. It holds the slot's monitor while
 * putting and printing each value, then pauses 500 ms through the timer. Any exception prints its
 * stack trace and ends the thread.
 */
package unnamed;

/**
 * Adds increasing integers to a queue every 500 milliseconds.
 *
 */
class EnqueueThread extends Thread
{
    PausableTimer sleeper;
    WaitableSlot queue;

    public final void run()
    {
        try
        {
            int i = 0;
            while (true)
            {
                // Both fields must be set before start, since a null one throws here and ends the
                // thread.
                synchronized (queue)
                {
                    Integer integer = new Integer(i++);
                    queue.put(integer);
                    System.out.println(
                        DateUtil.getTimestamp() + 
                        "Enqueued i=" + integer.toString());
                }
                sleeper.sleep(500L);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
