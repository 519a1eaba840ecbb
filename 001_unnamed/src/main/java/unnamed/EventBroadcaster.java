/*
 * Notifies handlers that an object was added, removed or updated. Each fire method wraps the
 * sender in one LogEvent whose source is this broadcaster, and passes that same event to each
 * listener in iteration order.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public class EventBroadcaster extends ListenerSource {

    public final void fireAdded(Object sender) {
        LogEvent event = new LogEvent(this, sender);
        LogEvent$LogEventHandler listener;

        // The update clause runs after the body has cast the next listener, so each listener is
        // cast and then called. An entry that is not a LogEvent$LogEventHandler throws
        // ClassCastException, and the remaining listeners are not called.
        for (Iterator i = ((Collection) getListeners()).iterator(); i.hasNext(); listener.onAdded(event))
            listener = (LogEvent$LogEventHandler)i.next();

    }

    public final void fireRemoved(Object sender) {
        LogEvent event = new LogEvent(this, sender);
        LogEvent$LogEventHandler listener;
        for (Iterator i = ((Collection) getListeners()).iterator(); i.hasNext(); listener.onRemoved(event))
            listener = (LogEvent$LogEventHandler)i.next();

    }

    public final void fireUpdated(Object sender) {
        LogEvent event = new LogEvent(this, sender);
        LogEvent$LogEventHandler listener;
        for (Iterator i = ((Collection) getListeners()).iterator(); i.hasNext(); listener.onUpdated(event))
            listener = (LogEvent$LogEventHandler)i.next();

    }

    public EventBroadcaster() {
    }
}
