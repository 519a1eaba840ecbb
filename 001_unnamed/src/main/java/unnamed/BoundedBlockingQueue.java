/*
 * A FIFO list bounded by a capacity: a put on a full list still appends its item, then blocks
 * until takes move it within capacity, its timeout ends, or stop is called; take never blocks and
 * wakes waiting puts.
 */
package unnamed;

import java.util.LinkedList;

public class BoundedBlockingQueue
    implements WaitableSlot
{
    private LinkedList items = new LinkedList();
    private int capacity;
    private boolean stopped;
  
    public BoundedBlockingQueue(int maxSizeOfQueue)
    {
        stopped = false;
        capacity = maxSizeOfQueue;
    }

    private final synchronized boolean isFull()
    {
        return items.size() >= capacity;
    }

    public final synchronized boolean isEmpty()
    {
        return items.size() == 0;
    }

    public final synchronized void put(Object o)
        throws InterruptedException
    {
        enqueueWithTimeout(o, -1L);
    }

    // a timeout of -1 waits without limit until the item is within capacity
    public final synchronized void enqueueWithTimeout(Object o, long timeout)
        throws InterruptedException
    {
        if(!isFull())
        {
            items.add(o);
        } 
        else if(timeout == -1L)
        {
            items.add(o);
            // Example with capacity 2 holding a and b: put(c) appends c at index 2, which is above
            // capacity - 1, so it waits; once take removes a, c sits at index 1 and the loop ends.
            for(; !stopped && items.lastIndexOf(o) > capacity - 1; wait());
        } 
        else
        {
            items.add(o);
            long baseTime = System.currentTimeMillis();
            long deltaTime = baseTime + timeout;
            for(; !stopped && items.lastIndexOf(o) > capacity - 1; wait(deltaTime))
            {
                // The remaining time is recomputed before every wait, so a timeout of 0 on a full
                // queue removes the item and throws at once.
                deltaTime = (baseTime + timeout) - System.currentTimeMillis();
                if(deltaTime <= 0L)
                {
                    items.remove(o);
                    throw new InterruptedException("Enqueue timeout!");
                }
            }
        }
        notifyAll();
    }

    public final synchronized Object take()
    {
        if(!isEmpty())
        {
            Object o = items.removeFirst();
            // Wakes blocked puts so they recheck where their item now sits.
            notifyAll();
            return o;
        } else
        {
            return null;
        }
    }

    /**
     * Releases every caller waiting in put; later puts no longer wait.
     */
    public final synchronized void stop()
    {
        stopped = true;
        notifyAll();
    }

    public final void signalStop()
    {
        stop();
    }

    public final synchronized void clear()
    {
        while(!isEmpty()) 
            take();
    }
}
