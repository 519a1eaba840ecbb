/*
 * Stops the backup task's inner task whenever a scheduler stop, user stop, system error or resume
 * event arrives; every other event falls through to the adapter's no-ops.
 */
package unnamed;

class CompletionLogListener extends AbstractLogListener {
    private final LocalBackupTask task;

    CompletionLogListener(LocalBackupTask task) {
        this.task = task;
    }

    @Override
    public final void onSchedulerStop(LogEvent logevent) {
        LocalBackupTask.getTask(task).stop();
    }

    @Override
    public final void onUserStop(LogEvent logevent) {
        LocalBackupTask.getTask(task).stop();
    }

    @Override
    public final void onSystemError(LogEvent logevent) {
        LocalBackupTask.getTask(task).stop();
    }

    @Override
    public final void onResume(LogEvent logevent) {
        LocalBackupTask.getTask(task).stop();
    }
}
