package unnamed;

/**
 * Any abnormal end of the job sets the global cancelled flag; the owner field is never read.
 */
class FlagResetListener extends AbstractLogListener
{
	private final LotusNotesBackup owner;
	FlagResetListener(LotusNotesBackup owner)
	{
		this.owner = owner;
	}

	public final void onInterrupted(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onFailed(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onAborted(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onCancelled(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
}
