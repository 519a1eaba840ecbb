/*
 * Sets the static aborted flag of LotusDominoBackup to true on a system error, user stop, quota
 * exceeded or scheduled stop log event; the event itself is not inspected.
 */
package unnamed;

class ProjectListenerAdapter extends AbstractLogListener
{

	private final LotusDominoBackup frame;

	ProjectListenerAdapter(LotusDominoBackup frame)
	{
		this.frame = frame;
	}

	public final void onSystemError(LogEvent ev)
	{
		LotusDominoBackup.setAborted(true);
	}

	public final void onUserStop(LogEvent ev)
	{
		LotusDominoBackup.setAborted(true);
	}

	public final void onQuotaExceeded(LogEvent ev)
	{
		LotusDominoBackup.setAborted(true);
	}

	public final void onScheduledStop(LogEvent ev)
	{
		LotusDominoBackup.setAborted(true);
	}

}
