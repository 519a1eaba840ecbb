/*
 * Event source that wraps each fired object in a TaskEvent and passes it to the listeners in
 * registration order, once for each registration.
 */
package unnamed;

import java.util.LinkedList;

public class PathHolder implements EventSource
{
	private LinkedList listeners = new LinkedList();

	public final void addListener(TaskListener listener)
	{
		listeners.add(listener);
	}

	public final void fireEvent(Object e)
	{
		final TaskEvent ev = new TaskEvent(this, e);
		// notify a snapshot of the listeners
		Object[] proxies = listeners.toArray();
		for(int i = 0; i < proxies.length; i++)
			((TaskListener) proxies[i]).onEvent(ev);
	}
}
