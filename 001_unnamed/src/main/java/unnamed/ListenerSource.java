package unnamed;

import java.util.Collection;
import java.util.EventListener;
import java.util.Vector;

/**
 * Keeps the event listeners that are registered with an event source.
 */
public abstract class ListenerSource implements Listenable {
	// // attributes
	private Vector listeners;
	
	// // constructors
	public ListenerSource() {
		// Both the initial capacity and the growth step are 5 elements, so the vector grows by
		// five slots at a time.
		listeners = new Vector(5, 5);
	}

	// // accessors
	/**
	 * Gives access to the collection of registered <code>EventListener</code>s
	 * for event notification.
	 */
	public final Collection getListeners() {
		// Returns the live vector and not a copy, so callers see later additions and removals and
		// can change it directly.
		return listeners;
	}
	
	/**
	 * Adds a <code>listener</code> to the list of registered event listeners.
	 */
	public final synchronized void addListener(EventListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Removes a <code>listener</code> from the list of registered event
	 * listeners.
	 */
	public final synchronized void removeListener(EventListener listener) {
		// Only the first element equal to the listener is removed; a listener added twice stays
		// registered once more.
		listeners.removeElement(listener);
	}
}
