/*
 * Listener interface whose single callback receives an Event through onIdEvent.
 */
package unnamed;

import java.util.EventListener;

public interface IdEventListener extends EventListener
{
    public abstract void onIdEvent(Event event);
}
