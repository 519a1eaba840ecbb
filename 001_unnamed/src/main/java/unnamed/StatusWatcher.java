/*
 * Refreshes the RestoreProgressListener's display every 500 milliseconds until its stop time
 * becomes nonzero, then does one last update and shows the stop status. An error in one cycle is
 * printed and polling continues.
 */
package unnamed;

class StatusWatcher implements Runnable
{
    private final RestoreProgressListener owner;

    private StatusWatcher(RestoreProgressListener listener)
    {
        owner = listener;
    }

    StatusWatcher(RestoreProgressListener listener, Object unused)
    {
        this(listener);
    }

    public final void run()
    {
        while (owner.getStopTime() == 0L)
        {
            try
            {
                Thread.sleep(500L);
                owner.updateDisplay();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        owner.updateDisplay();
        owner.getView().setStatus(owner.stopStatus);
    }
}
