/*
 * Base for worker jobs that are built from a TaskController and an RpsLogger and keep both in
 * protected fields next to a worker thread and a stopped flag. The static create factory always
 * returns a new RpsSenderJob.
 */
package unnamed;

public abstract class AbstractWorkerThread extends BaseJob implements RpsProtocol {
	protected TaskController settings;
	protected RpsLogger target;

	protected Thread worker;
	protected boolean stopped = false;

	/**
	 * Private, so callers can only reach it through the four-argument constructor that chains
	 * here.
	 */
	private AbstractWorkerThread(long threadID, TaskController settings, RpsLogger target) {
		super(threadID);
		this.target = target;
		this.settings = settings;
	}

	/**
	 * The constructor RpsSenderJob calls; the last argument is unused.
	 */
	AbstractWorkerThread(long threadID, TaskController settings, RpsLogger target, Object access) {
		this(threadID, settings, target);
	}
	
	public abstract TaskController getSettings();

	public static final AbstractWorkerThread create(TaskController settings, RpsLogger target) {
		return new RpsSenderJob(settings, target);
	}
}
