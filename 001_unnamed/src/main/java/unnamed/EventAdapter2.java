package unnamed;

import java.util.EventListener;

/**
 * Listener of a list of settings: told when an item was added to it or removed from it. Both do
 * nothing unless a subclass reacts.
 */
public abstract class EventAdapter2 implements EventListener
{
	/**
	 * Both callbacks are empty by default, so a subclass may override just one of them.
	 */
	public void onItemAdded(FileEvent e)
	{
	}

	public void onItemRemoved(FileEvent e)
	{
	}
}
