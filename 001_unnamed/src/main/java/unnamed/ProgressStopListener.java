/*
 * Turns log events into flags on its Dispatcher. A system error, user stop or scheduled stop sets
 * stopped and wakes the sleeper so a pause ends at once. Finish only sets finished and does not
 * wake it.
 */
package unnamed;

class ProgressStopListener extends AbstractLogListener {
    private final Dispatcher owner;

    ProgressStopListener(Dispatcher owner) {
        this.owner = owner;
    }

    public final void onSystemError(LogEvent event) {
        Dispatcher.setStopped(owner, true);
        Dispatcher.getSleeper(owner).wakeUp();
    }

    public final void onUserStop(LogEvent event) {
        Dispatcher.setStopped(owner, true);
        Dispatcher.getSleeper(owner).wakeUp();
    }

    public final void onScheduledStop(LogEvent event) {
        Dispatcher.setStopped(owner, true);
        Dispatcher.getSleeper(owner).wakeUp();
    }

    public final void onFinish(LogEvent event) {
        Dispatcher.setFinished(owner, true);
    }
}
