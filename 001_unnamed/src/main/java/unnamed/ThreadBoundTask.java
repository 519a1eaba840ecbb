package unnamed;

/**
 * Task that, when it begins, registers the current thread as the owner thread
 * of its lock.
 */
public class ThreadBoundTask extends BaseTask {
	// // attributes
	protected RpsLogger lock;
	protected AbstractSettings session;
	
	public ThreadBoundTask(AbstractSettings session, RpsLogger lock) {
		super(session, lock);
		this.session = session;
		this.lock = lock;
	}
	
	public final AbstractSettings getSession() {
		return session;
	}
	
	public final void begin() {
		super.begin();
		// The thread is recorded after the base begin, so the thread that called begin becomes the
		// lock owner.
		lock.setOwnerThread(Thread.currentThread());
	}
}
