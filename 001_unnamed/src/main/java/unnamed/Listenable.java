package unnamed;

import java.util.EventListener;

/**
 * An event source that listeners register with.
 */
public interface Listenable
{
	/**
	 * Any EventListener may be passed.
	 */
	public void addListener(EventListener listener);

	public void removeListener(EventListener listener);
}
