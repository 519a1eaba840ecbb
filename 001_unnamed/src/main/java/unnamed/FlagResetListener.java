/*
 * Log listener that sets the static cancelled flag of LotusNotesBackup to true on a system error,
 * user stop, quota exceeded or scheduled stop event, so the flag is shared across the class rather
 * than tied to the stored owner.
 */
package unnamed;

class FlagResetListener extends AbstractLogListener
{
	private final LotusNotesBackup owner;
	FlagResetListener(LotusNotesBackup owner)
	{
		this.owner = owner;
	}

	public final void onSystemError(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onUserStop(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onQuotaExceeded(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
	public final void onScheduledStop(LogEvent e)
	{
		LotusNotesBackup.setCancelled(true);
	}
}
