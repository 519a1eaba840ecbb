/*
 * Relays log events from a backup run into the owning job's log session and records the job's
 * result key. Errors mark the result as stopped with errors, and system-error and user-stop events
 * also set the cancelled flag. logCompletion instead compares the event text with localized result
 * messages to choose the level of the event it fires again.
 */
package unnamed;

class BackupLogListener2 extends AbstractLogListener
{
    private final ExchangeBackupJob2 owner;

    BackupLogListener2(ExchangeBackupJob2 owner)
    {
        this.owner = owner;
    }

    public final void doLogInfo(LogEvent e)
    {
        ExchangeBackupJob2.getLogSession(owner).logInfo(e.toString());
    }

    public final void doLogWarn(LogEvent e)
    {
        ExchangeBackupJob2.getLogSession(owner).logWarn(e.toString());
    }

    public final void doLogError(LogEvent e)
    {
        Object o = e.getPayload();
        // When the payload is an Exception, only its message is logged, not the event's own text.
        String msg = (o instanceof Exception) ? ((Exception)o).getMessage() : e.toString();

        ExchangeBackupJob2.getLogSession(owner).logError(msg);
        // Any single error is enough to mark the whole run as finished with errors.
        ExchangeBackupJob2.setResultKey(owner, "BS_STOP_SUCCESS_WITH_ERROR");
    }

    public final void logCompletion(LogEvent e)
    {
        String result = e.toString();

        // Matching is by exact text, so a result string that differs from both localized messages
        // falls through to an info event.
        if (ExchangeBackupJob2.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(result))
        {
            ExchangeBackupJob2.getEvent(owner).fireLogErrorEvent(result);
        }
        else if (ExchangeBackupJob2.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(result))
        {
            ExchangeBackupJob2.getEvent(owner).fireLogWarnEvent(result);
        }
        else
        {
            ExchangeBackupJob2.getEvent(owner).fireLogInfoEvent(result);
        }
    }

    public final void onSystemError(LogEvent e)
    {
        ExchangeBackupJob2.setCancelled(owner, true);
        ExchangeBackupJob2.setResultKey(owner, "BS_STOP_BY_SYSTEM_ERROR");
    }

    public final void onUserStop(LogEvent e)
    {
        ExchangeBackupJob2.setCancelled(owner, true);
        ExchangeBackupJob2.setResultKey(owner, "BS_STOP_BY_USER");
    }
}
