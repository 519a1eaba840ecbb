package unnamed;

/**
 * The event that the backup, restore and decrypt hubs hand to their listeners (a TaskEvent).
 */
public class LogEvent extends TaskEvent
{
	/**
	 * Both arguments go straight to TaskEvent. This class adds no state.
	 */
	public LogEvent(Object source, Object data)
	{
		super(source, data);
	}
}
