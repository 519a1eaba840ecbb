package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * Passes what a pre- or post-backup command prints to the backup log, each line after the command
 * type: its output as information, its error output as warnings.
 */
class CommandLogListener implements LogEvent$LogEventHandler
{
    private final BackupTask2 owner;
    private final String commandType;

    CommandLogListener(BackupTask2 owner, String commandType)
    {
        this.owner = owner;
        this.commandType = commandType;
    }

    public final void onAdded(LogEvent e)
    {
        BackupSetEvent event = BackupTask2.getBackupSetEvent(owner);
        // With no backup set event, the line is dropped.
        if (event == null)
            return;
        // Each line goes to the local log and to the server log.
        String msg = "[" + commandType + "] " + e.getPayload();
        event.fireLogInfoEvent(msg);
        event.fireLogServerInfoEvent(msg);
    }

    public final void onRemoved(LogEvent e)
    {
        BackupSetEvent event = BackupTask2.getBackupSetEvent(owner);
        if (event == null)
            return;
        String msg = "[" + commandType + "] " + e.getPayload();
        // Error output is logged as warnings, not errors.
        event.fireLogWarnEvent(msg);
        event.fireLogServerWarnEvent(msg);
    }

    /**
     * The exit code; a failing command is reported by the caller.
     */
    public final void onUpdated(LogEvent e)
    {
    }
}
