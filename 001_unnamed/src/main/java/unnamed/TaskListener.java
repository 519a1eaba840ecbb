package unnamed;

/**
 * Told of each event a PathHolder fires.
 */
public interface TaskListener
{
	/**
	 * getData gives the event's one data object, and toString gives its text or "".
	 */
	public void onEvent(TaskEvent event);
}
