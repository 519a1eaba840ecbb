/*
 * Listens to task log events and records how a backup stopped by writing a status key into the
 * shared RequestGenerator owner. Warning and error events only change owner.status. The stop
 * events also set owner.stopped and call signalStop on owner.requestQueue.
 */
package unnamed;

class BackupStopStatusListener extends TaskListenerAdapter
{

    BackupStopStatusListener(RequestGenerator requestgenerator)
    {
        owner = requestgenerator;
    }

    public final void doLogWarn(LogEvent logevent)
    {
    }

    /**
     * Once set, the error status survives later warnings, because sendWarnReport leaves it in
     * place.
     */
    public final void doLogError(LogEvent logevent)
    {
        owner.status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    public final void sendWarnReport(LogEvent logevent)
    {
        // an error status is not downgraded to a warning
        if(!"BS_STOP_SUCCESS_WITH_ERROR".equals(owner.status))
            owner.status = "BS_STOP_SUCCESS_WITH_WARNING";
    }

    public final void sendErrorReport(LogEvent logevent)
    {
        owner.status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    public final void onScheduledStop(LogEvent logevent)
    {
        owner.status = "BS_STOP_BY_SCHEDULER";
        owner.stopped = true;
        owner.requestQueue.signalStop();
    }

    public final void onUserStop(LogEvent logevent)
    {
        owner.status = "BS_STOP_BY_USER";
        owner.stopped = true;
        // A user stop also clears the delta tracker's status, but only when a tracker exists.
        if(owner.deltaTracker != null)
            owner.deltaTracker.setStatus("");
        owner.requestQueue.signalStop();
    }

    public final void onSystemError(LogEvent logevent)
    {
        // The event's text is formatted into the system-error message.
        owner.status = RequestGenerator.messages.format("BS_STOP_BY_SYSTEM_ERROR", logevent.toString());
        owner.stopped = true;
        owner.requestQueue.signalStop();
    }

    public final void onSkip(LogEvent logevent)
    {
        // A skip stores the event's own text as the status rather than a fixed key.
        owner.status = logevent.toString();
        owner.stopped = true;
        owner.requestQueue.signalStop();
    }

    public final void onResume(LogEvent logevent)
    {
        // The status is set to the quota-exceeded key, and the run is then stopped like the other
        // stop events.
        owner.status = "BS_STOP_BY_QUOTA_EXCEEDED";
        owner.stopped = true;
        owner.requestQueue.signalStop();
    }

    private final RequestGenerator owner;
}
