package unnamed;

/**
 * Cancels an online restore command when the restore is interrupted.
 */
class RestoreListener implements ProgressListener
{
	private final OnlineRestoreCommand command;

	RestoreListener(OnlineRestoreCommand command)
	{
		this.command = command;
	}

	public final void onComplete(LogEvent e)
	{
		// The flag is static, so setting it reaches every online restore command in progress.
		OnlineRestoreCommand.setCancelled(true);
	}
}
