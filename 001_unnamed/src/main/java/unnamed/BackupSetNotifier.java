package unnamed;

/**
 * Tells the backup tab what happens to the backup sets: added, removed, started, ended (see
 * BackupSetEventAdapter for the callback each one calls).
 */
public class BackupSetNotifier extends ListenerSource
{
	private static final int ADDED = 0;
	private static final int REMOVED = 1;
	private static final int CHANGED = 2;
	private static final int STARTED = 3;
	private static final int ENDED = 4;

	public final void fireAdded(String id) { fire(ADDED, id); }

	public final void fireRemoved(String id) { fire(REMOVED, id); }

	public final void fireChanged(String id) { fire(CHANGED, id); }

	public final void fireStarted(String id) { fire(STARTED, id); }

	public final void removeJob(String id) { fire(ENDED, id); }

	private final void fire(int kind, String id)
	{
		FileEvent event = new FileEvent(this, id);
		Object[] listeners = getListeners().toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			BackupSetEventAdapter l = (BackupSetEventAdapter) listeners[i];
			switch (kind)
			{
			case ADDED: l.onSelectPath(event); break;
			case REMOVED: l.onRemove(event); break;
			case CHANGED: l.onRefresh(event); break;
			case STARTED: l.onEditSelected(event); break;
			default: l.onDeselected(event); break;
			}
		}
	}
}
