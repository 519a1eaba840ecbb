/*
 * Forwards file start and end events to a BackupController's fileStarted and fileEnded, without
 * passing on the event object.
 */
package unnamed;

class FileEventForwarder implements FileEventListener
{
	private final BackupController owner;

	FileEventForwarder(BackupController arg)
	{
		owner = arg;
	} //FileEventForwarder(BackupController)

	public final void onFileStart(FileEvent evt)
	{
		owner.fileStarted();
	} //onFileStart(FileEvent)

	public final void onFileEnd(FileEvent evt)
	{
		owner.fileEnded();
	} //onFileEnd(FileEvent)

} //FileEventForwarder
