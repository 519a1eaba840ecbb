/*
 * Wraps a caller-supplied object in an Event and passes it to each object in its listener list, in
 * list order.
 */
package unnamed;

import java.util.LinkedList;

public class BasicEventSource implements EventSource
{
	// ====================================================================
	// Constants
	private String id = "";


	private int size = 0;

	private LinkedList listeners = new LinkedList();

	// ====================================================================
	// Implementation of EventSource

	public final synchronized void fireEvent(Object source)
	{
		Event evt = new Event(this, source);
		// Snapshots the listeners into an array before the loop; each element is cast to
		// IdEventListener.
		Object[] lis = this.listeners.toArray();

		for (int i = 0; i < lis.length; i++)
		{
			((IdEventListener) lis[i]).onIdEvent(evt);
		}
	}
}
