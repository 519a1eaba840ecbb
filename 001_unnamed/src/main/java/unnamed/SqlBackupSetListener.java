/*
 * Handles the four stop events of a backup set run: system error, user stop, quota exceeded and
 * scheduled stop. For each one it sets the owning manager's flag to true through setBusyFlag.
 */
package unnamed;

/**
 * Marks the SQL Server backup manager as stopped when the backup set is interrupted.
 */
class SqlBackupSetListener extends AbstractLogListener
{
    private final SqlServerBackupManager owner;

    SqlBackupSetListener(SqlServerBackupManager owner)
    {
        this.owner = owner;
    }

    public final void onSystemError(LogEvent e)
    {
        // All four handlers do the same thing, so the manager cannot tell which stop happened.
        SqlServerBackupManager.setBusyFlag(owner, true);
    }

    public final void onUserStop(LogEvent e)
    {
        SqlServerBackupManager.setBusyFlag(owner, true);
    }

    public final void onQuotaExceeded(LogEvent e)
    {
        SqlServerBackupManager.setBusyFlag(owner, true);
    }

    public final void onScheduledStop(LogEvent e)
    {
        SqlServerBackupManager.setBusyFlag(owner, true);
    }
}
