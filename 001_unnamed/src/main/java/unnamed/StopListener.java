/*
 * Turns scheduler, user and system-error stop events into a stop status on the owner, then marks
 * the owner stopped.
 */
package unnamed;

class StopListener extends AbstractLogListener {
   private final RequestGenerator2 owner;

   StopListener(RequestGenerator2 owner) {
      this.owner = owner;
   }

   public final void onScheduledStop(LogEvent event) {
      // Each handler does the same two steps in the same order; only the status string differs.
      RequestGenerator2.assignStopStatus(this.owner, "BS_STOP_BY_SCHEDULER");
      RequestGenerator2.assignStopped(this.owner, true);
   }

   public final void onUserStop(LogEvent event) {
      RequestGenerator2.assignStopStatus(this.owner, "BS_STOP_BY_USER");
      RequestGenerator2.assignStopped(this.owner, true);
   }

   public final void onSystemError(LogEvent event) {
      RequestGenerator2.assignStopStatus(this.owner, "BS_STOP_BY_SYSTEM_ERROR");
      RequestGenerator2.assignStopped(this.owner, true);
   }
}
