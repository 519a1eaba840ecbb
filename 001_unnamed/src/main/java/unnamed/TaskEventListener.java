package unnamed;

import java.util.EventListener;

/**
 * Listener of the backup tab's node selection: onReset for the profile (the tree's root), and
 * one callback for each node type of a backup set, in the order of the types (100 the set, 200
 * source, 300 schedule, 400 filter, 500 commands, 600 settings, 601 encryption, 602 local copy,
 * 603 in-file delta, 604 SQL, 605 retention). The event's data is the set's ID. All do nothing
 * unless a subclass reacts.
 */
public abstract class TaskEventListener implements EventListener
{
	/**
	 * Every callback has an empty body and none is abstract, so a subclass overrides only the ones
	 * it reacts to.
	 */
	public void onReset(FileEvent e) {}

	public void onAddDatabase(FileEvent e) {}

	public void onRemoveDatabase(FileEvent e) {}

	public void onSetHost(FileEvent e) {}

	public void onSetPort(FileEvent e) {}

	public void onSetUser(FileEvent e) {}

	public void onSetPassword(FileEvent e) {}

	public void onSetOptions(FileEvent e) {}

	public void onSetCharset(FileEvent e) {}

	public void onSetTimeout(FileEvent e) {}

	public void onSetBinlog(FileEvent e) {}

	public void onSetSchema(FileEvent e) {}
}
