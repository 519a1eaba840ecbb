/*
 * Keeps event listeners in a LinkedList and adds or removes them under the instance lock;
 * duplicates are allowed, and remove drops only the first equal entry.
 */
package unnamed;

import java.util.EventListener;
import java.util.LinkedList;

/**
 * Common functions for classes which provide event source registration.
 */
public class ListenerRegistry implements Listenable
{
	private LinkedList listeners = new LinkedList();
	public ListenerRegistry()
	{
		super();
	}
	public final synchronized void addListener(EventListener l)
	{
		this.listeners.add(l);
	}
	public final synchronized void removeListener(EventListener l)
	{
		this.listeners.remove(l);
	}
}
