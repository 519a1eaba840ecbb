package unnamed;

/**
 * Tells the Exchange backup library to stop (through the helper's flag that the backup option
 * reads) when the backup set is interrupted.
 */
class ExchangeBackupSetListener extends AbstractLogListener
{
    private final ExchangeBackupHelper owner;

    ExchangeBackupSetListener(ExchangeBackupHelper owner)
    {
        this.owner = owner;
    }

    /**
     * Every kind of stop (system error, user, quota or schedule) sets the same flag to true.
     */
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
