package unnamed;

import java.util.EventObject;

/**
 * What a BasicEventSource hands its IdEventListeners: the source that fired it, and the object it
 * was fired for.
 */
public class Event extends EventObject
{
	/**
	 * item may be null. The source must not be null, or EventObject throws
	 * IllegalArgumentException.
	 */
	private final Object item;

	public Event(EventSource source, Object item)
	{
		super(source);
		this.item = item;
	}
}
