package unnamed;

/**
 * A PausableTimer that the jobs also use as a lock to wait on: release ends the wait.
 */
public class Pauser extends PausableTimer
{
	/**
	 * release and waitFor map onto the timer's pause and sleep.
	 */
	public final void release() { pause(); }
	public final void waitFor(long millis) { sleep(millis); }
}
