package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache whose idle entries are flushed every period, from a daemon timer.
 */
public abstract class TimedCache
{
	private final Timer timer = new Timer("TimedCache", true);

	protected TimedCache(long period)
	{
		// The first flush comes one period after construction, then one each period. period must
		// be positive.
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				flushIdleIndexes();
			}
		}, period, period);
	}

	protected abstract void flushIdleIndexes();
}
