package unnamed;

import java.util.EventListener;

/**
 * Listener of the BackupSetNotifier (BackupManager.actionState). The event's data is a backup set
 * ID. All callbacks do nothing unless a subclass reacts:
 * <pre>
 * fireAdded     onSelectPath    a set was added to the profile
 * fireRemoved   onRemove        a set was removed
 * fireChanged   onRefresh       back to the profile view
 * fireStarted   onEditSelected  a backup of the set started
 * removeJob     onDeselected    a backup of the set ended
 * updateBackupSet onRefreshTree a set's settings changed in its Properties
 * </pre>
 */
public abstract class BackupSetEventAdapter implements EventListener
{
	/**
	 * Empty bodies, so a subclass overrides only the events it needs.
	 */
	public void onSelectPath(FileEvent e) {}

	public void onRemove(FileEvent e) {}

	public void onRefresh(FileEvent e) {}

	public void onEditSelected(FileEvent e) {}

	public void onDeselected(FileEvent e) {}

	public void onRefreshTree(FileEvent e) {}
}
