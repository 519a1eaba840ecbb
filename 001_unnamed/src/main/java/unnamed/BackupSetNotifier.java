package unnamed;

/**
 * Tells the backup tab what happens to the backup sets: added, removed, started, ended, changed
 * (see BackupSetEventAdapter for the callback each one calls).
 */
public class BackupSetNotifier extends ListenerSource
{
	/**
	 * These kinds only choose the adapter callback in fire, so their values just have to differ.
	 */
	private static final int ADDED = 0;
	private static final int REMOVED = 1;
	private static final int CHANGED = 2;
	private static final int STARTED = 3;
	private static final int ENDED = 4;
	private static final int UPDATED = 5;

	public final void fireAdded(String id) { fire(ADDED, id); }

	public final void fireRemoved(String id) { fire(REMOVED, id); }

	public final void fireChanged(String id) { fire(CHANGED, id); }

	public final void fireStarted(String id) { fire(STARTED, id); }

	/**
	 * removeJob, endBackupSet and clear all fire ENDED, so listeners cannot tell them apart.
	 */
	public final void removeJob(String id) { fire(ENDED, id); }

	// The same, under the names the backup threads and their listeners call them by.
	public final void beginBackupSet(String id) { fire(STARTED, id); }

	public final void endBackupSet(String id) { fire(ENDED, id); }

	public final void clear(String id) { fire(ENDED, id); }

	/**
	 * The set's settings were changed in its Properties dialog.
	 */
	public final void updateBackupSet(BackupSet bset) { fire(UPDATED, bset.getBackupSetId()); }

	/**
	 * One FileEvent is shared by every listener. The listeners are copied to an array first, so a
	 * listener added or removed during the loop does not change this pass.
	 */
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
			case UPDATED: l.onRefreshTree(event); break;
			// ENDED and any other kind go to onDeselected.
			default: l.onDeselected(event); break;
			}
		}
	}
}
