package unnamed;

import java.util.EventListener;

/**
 * A listener that a panel's own event hub calls with FileEvents; each hub calls the callbacks of
 * the listener class it serves.
 */
public interface FileEventListener extends EventListener
{
}
