/*
 * Forwards each message of the Exchange backup library, by level, to the backup set's event twice:
 * once for the set's own log and once for the server's log.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeBackupEvent$Listener;

/**
 * Passes the messages of the Exchange backup library on to the backup set's log and the server's
 * log.
 */
class ExchangeEventListener implements MSExchangeBackupEvent$Listener
{
    private final ExchangeBackupHelper owner;

    ExchangeEventListener(ExchangeBackupHelper owner)
    {
        this.owner = owner;
    }

    public final void logInfo(String message)
    {
        // The helper's event is fetched anew for each call, so both messages go to whichever event
        // the helper holds at that moment.
        ExchangeBackupHelper.getSetEvent(owner).fireLogInfoEvent(message);
        ExchangeBackupHelper.getSetEvent(owner).fireLogServerInfoEvent(message);
    }

    public final void logWarn(String message)
    {
        ExchangeBackupHelper.getSetEvent(owner).fireLogWarnEvent(message);
        ExchangeBackupHelper.getSetEvent(owner).fireLogServerWarnEvent(message);
    }

    public final void logError(String message)
    {
        ExchangeBackupHelper.getSetEvent(owner).fireLogErrorEvent(message);
        ExchangeBackupHelper.getSetEvent(owner).fireLogServerErrorEvent(message);
    }
}
