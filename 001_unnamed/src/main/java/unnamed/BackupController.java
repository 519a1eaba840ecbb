package unnamed;

/**
 * A panel that runs its action (ActionEventForwarder2), reacts when its box is checked
 * (CheckStateListener) and follows the start and end of each file (FileEventForwarder).
 */
interface BackupController
{
	/**
	 * Each method is called by the forwarder named above.
	 */
	public void performAction();

	public void handleItemSelected();

	public void fileStarted();

	public void fileEnded();
}
