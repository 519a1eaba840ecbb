/*
 * Abstract deadline-and-retry control; its factory always returns a DefaultScheduleControl.
 */
package unnamed;

public abstract class ScheduleControl {
   public abstract void setDeadline(long deadline);

   public abstract boolean isExpired();

   public abstract void setRetries(int retries);

   public static final ScheduleControl create() {
      return new DefaultScheduleControl();
   }
}
