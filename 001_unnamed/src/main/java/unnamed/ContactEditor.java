package unnamed;

/**
 * Event hub of the profile's user panel: the contact and display-name editors tell it of their
 * changes, and it passes them on to the panel's ViewEventHandler.
 */
public class ContactEditor extends ListenerSource
{
	private static final int ADDED = 0;
	private static final int REFRESHED = 1;
	private static final int CHANGED = 2;

	/**
	 * A contact was entered.
	 */
	public final void addContact(NamedEntry entry) { fire(ADDED, entry); }

	/**
	 * A contact was edited in place.
	 */
	public final void refresh(Object item) { fire(REFRESHED, item); }

	/**
	 * The display name changed.
	 */
	public final void fireChanged(Object item) { fire(CHANGED, item); }

	private final void fire(int kind, Object item)
	{
		FileEvent event = new FileEvent(this, item);
		// The listeners are copied to an array first, so a handler may add or remove listeners
		// while the event goes out; each must be a ViewEventHandler, or the cast fails.
		Object[] listeners = getListeners().toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			ViewEventHandler l = (ViewEventHandler) listeners[i];
			// Any kind other than ADDED or REFRESHED, that is CHANGED, goes to onClear.
			if (kind == ADDED)
				l.onItemSelected(event);
			else if (kind == REFRESHED)
				l.onLayoutChanged(event);
			else
				l.onClear(event);
		}
	}
}
