package unnamed;

/**
 * A deadline in milliseconds, expired once the clock has passed it, and the count last set
 * against it.
 */
class DefaultScheduleControl extends ScheduleControl
{
    /**
     * At 0 the deadline is already past, so isExpired is true until a deadline is set.
     */
    private long deadline = 0L;
    private int retries = 0;

    public final void setDeadline(long deadline)
    {
        this.deadline = deadline;
    }

    public final boolean isExpired()
    {
        return System.currentTimeMillis() >= deadline;
    }

    public final void setRetries(int retries)
    {
        this.retries = retries;
    }
}
