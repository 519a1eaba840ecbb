package unnamed;

/**
 * The last times a replication connection wrote (direction 0) and read (direction 1); -1 until
 * the first.
 */
public class THConnectionMonitor
{
    private final long[] lastTimes = {-1L, -1L};

    /**
     * direction must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public final synchronized long getLastTime(byte direction)
    {
        return lastTimes[direction];
    }

    final synchronized void setLastTime(byte direction, long time)
    {
        lastTimes[direction] = time;
    }
}
