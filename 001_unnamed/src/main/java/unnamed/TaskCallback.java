package unnamed;

/**
 * Where a progress listener hands the messages of a running task.
 */
public interface TaskCallback
{
	/**
	 * Receives the text of one message of a running task.
	 */
	public void onMessage(String message);
}
