package unnamed;

import java.util.EventListener;

/**
 * Listener of an EventBroadcaster: told when an item is added, removed or updated.
 */
public interface LogEvent$LogEventHandler extends EventListener
{
	/**
	 * Each is called with the event of the item that changed.
	 */
	public void onAdded(LogEvent e);

	public void onRemoved(LogEvent e);

	public void onUpdated(LogEvent e);
}
