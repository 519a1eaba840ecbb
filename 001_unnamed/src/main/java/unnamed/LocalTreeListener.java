package unnamed;

/**
 * Stops the scan of the local files when the backup run stops.
 */
class LocalTreeListener extends AbstractLogListener
{
	private final ConfigItem owner;

	LocalTreeListener(ConfigItem owner)
	{
		this.owner = owner;
	}

	/**
	 * Each of the four stops sets the same flag. None of them clears it.
	 */
	public final void onSystemError(LogEvent e)
	{
		owner.aborted = true;
	}

	public final void onUserStop(LogEvent e)
	{
		owner.aborted = true;
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		owner.aborted = true;
	}

	public final void onScheduledStop(LogEvent e)
	{
		owner.aborted = true;
	}
}
