package unnamed;

/**
 * Stops the comparison of the file lists when the backup run stops.
 */
class ChangeFileListener extends AbstractLogListener
{
	private final ChangeFileGenerator owner;

	ChangeFileListener(ChangeFileGenerator owner)
	{
		this.owner = owner;
	}

	public final void onSystemError(LogEvent e)
	{
		// Each of the four ways a run can end sets the same cancelled flag on the generator.
		owner.cancelled = true;
	}

	public final void onUserStop(LogEvent e)
	{
		owner.cancelled = true;
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		owner.cancelled = true;
	}

	public final void onScheduledStop(LogEvent e)
	{
		owner.cancelled = true;
	}
}
