package unnamed;

import java.util.ArrayList;

/**
 * The listeners of a command list: each is told, with the list's mode (0 pre-backup, 1
 * post-backup), when a command was added to the list or one in it changed.
 */
class ListenerList
{
	private final ArrayList listeners = new ArrayList();

	public final void addListener(IntEventForwarder listener)
	{
		listeners.add(listener);
	}

	public final void fireAdded(int mode)
	{
		for (int i = 0; i < listeners.size(); i++)
			((IntEventForwarder) listeners.get(i)).onEventStart(new FileEvent(this, new Integer(mode)));
	}

	public final void fireChanged(int mode)
	{
		for (int i = 0; i < listeners.size(); i++)
			((IntEventForwarder) listeners.get(i)).onEventEnd(new FileEvent(this, new Integer(mode)));
	}
}
