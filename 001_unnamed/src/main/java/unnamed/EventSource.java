package unnamed;

/**
 * Where a panel hands the events of its parts (a selected tree node, ...) to be passed on to
 * their listeners.
 */
public interface EventSource
{
	/**
	 * Called with the part (a selected tree node, ...) whose event is to be passed on.
	 */
	public void fireEvent(Object source);
}
