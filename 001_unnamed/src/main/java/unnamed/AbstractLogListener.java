/*
 * Adapter over BackupSetListener2 whose methods default to doing nothing, so each listener
 * subclass overrides only the events it handles. Five report, stop and completion callbacks
 * forward to onStartTask, onWarnTask, onPendingTask, onSchedulerStop and onTaskComplete. A
 * subclass that overrides those targets therefore receives events from both entry points. The
 * directory and chunk callbacks are final and empty, so no subclass can react to them.
 */
package unnamed;

public abstract class AbstractLogListener implements BackupSetListener2 {

    public void doLogInfo(LogEvent logevent) {}

    public void doLogWarn(LogEvent logevent) {}

    public void doLogError(LogEvent logevent) {}

    public void onStartTask(LogEvent logevent) {}

    public void onWarnTask(LogEvent logevent) {}

    public void onPendingTask(LogEvent logevent) {}

    public void onSystemError(LogEvent logevent) {}

    public void onUserStop(LogEvent logevent) {}

    public void onQuotaExceeded(LogEvent logevent) {}

    public void onSchedulerStop(LogEvent logevent) {}

    public void onSkip(LogEvent logevent) {}

    public void onRetry(LogEvent logevent) {}

    public void onResume(LogEvent logevent) {}

    public void onTaskComplete(LogEvent logevent) {}

    public void onStart(LogEvent logevent) {}

    public void onFinish(LogEvent logevent) {}

    public void onPause(LogEvent logevent) {}

    public void onProgress(LogEvent logevent) {}

    public void onFileSkipped(LogEvent logevent) {}

    public void onFileDone(LogEvent logevent) {}

    public void onFileStart(LogEvent logevent) {}

    public void onFileError(LogEvent logevent) {}

    public void logError(LogEvent logevent) {}

    public void onNotice(LogEvent logevent) {}

    public void onStatus(LogEvent logevent) {}

    /**
     * Final with an empty body: every listener built on this adapter discards directory and chunk
     * events, and handling them has to be added here.
     */
    public final void onDirStart(LogEvent logevent) {}

    public final void onDirDone(LogEvent logevent) {}

    public final void onChunkStart(LogEvent logevent) {}

    public final void onChunkDone(LogEvent logevent) {}

    public final void onChunkError(LogEvent logevent) {}

    public final void onChunkRetry(LogEvent logevent) {}

    public void onWarning(LogEvent logevent) {}

    /**
     * The server-report, scheduler-stop and completion callbacks of BackupSetListener2 reach the
     * adapter's own names for them, which the subclasses override.
     */
    public void sendInfoReport(LogEvent logevent) { onStartTask(logevent); }

    public void sendWarnReport(LogEvent logevent) { onWarnTask(logevent); }

    public void sendErrorReport(LogEvent logevent) { onPendingTask(logevent); }

    public void onScheduledStop(LogEvent logevent) { onSchedulerStop(logevent); }

    public void logCompletion(LogEvent logevent) { onTaskComplete(logevent); }

    /**
     * Status updates and status messages are dropped unless a subclass overrides these two.
     */
    public void onStatusUpdate(LogEvent logevent) {}

    public void onStatusMessage(LogEvent logevent) {}
}
