package unnamed;

/**
 * Raises the flag that stops the Exchange backup of a helper when the backup run stops.
 */
class ExchangeBackupSetListener extends AbstractLogListener
{
	private final ExchangeBackupHelper owner;

	ExchangeBackupSetListener(ExchangeBackupHelper owner)
	{
		this.owner = owner;
	}

	public final void onSystemError(LogEvent e)
	{
		ExchangeBackupHelper.setRunning(owner, true);
	}

	public final void onUserStop(LogEvent e)
	{
		ExchangeBackupHelper.setRunning(owner, true);
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		ExchangeBackupHelper.setRunning(owner, true);
	}

	public final void onScheduledStop(LogEvent e)
	{
		ExchangeBackupHelper.setRunning(owner, true);
	}
}
