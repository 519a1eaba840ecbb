package unnamed;

/**
 * Single-slot handoff between threads: put may block, take and clear do not declare to.
 */
public interface WaitableSlot {

	public void put(Object obj) throws InterruptedException;

	public Object take();

	public void clear();

	public void stop();

	// The request generator's stop listener's name for stop.
	public void signalStop();
}
