/*
 * Relays each info, warning and error message from the SQL Server backup library to the owning
 * manager's BackupSetEvent. Each message is fired twice at the same level: once as a local log
 * event and once as a server log event.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerBackupEvent$Listener;

/**
 * Passes the messages of the SQL Server library on to the backup set's log and the server's log.
 */
class SqlBackupEventListener implements SQLServerBackupEvent$Listener
{
    private final SqlServerBackupManager owner;

    SqlBackupEventListener(SqlServerBackupManager owner)
    {
        this.owner = owner;
    }

    public final void logInfo(String message)
    {
        // The local event is fired first and then the server one, both with the same unchanged
        // text; the event is looked up through the manager on every call.
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogInfoEvent(message);
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogServerInfoEvent(message);
    }

    public final void logWarn(String message)
    {
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogWarnEvent(message);
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogServerWarnEvent(message);
    }

    public final void logError(String message)
    {
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogErrorEvent(message);
        SqlServerBackupManager.getBackupSetEvent(owner).fireLogServerErrorEvent(message);
    }
}
