package unnamed;

/**
 * Adds a row that came in on another thread to a LogTablePane on the event thread.
 */
class LogRowAdder implements Runnable
{
	private final LogTablePane owner;
	private final String timeStamp;
	private final String log;

	LogRowAdder(LogTablePane owner, String timeStamp, String log)
	{
		this.owner = owner;
		this.timeStamp = timeStamp;
		this.log = log;
	}

	public final void run()
	{
		owner.addLogRow(timeStamp, log);
	}
}
