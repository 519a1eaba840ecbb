/*
 * Task listener that prints log events to standard output; warnings and errors are prefixed with
 * the current thread's name and a level tag, while info events are printed bare.
 */
package unnamed;

class ConsoleLogger2 extends TaskListenerAdapter
{
    private final BackupSetUploadTask target;

    ConsoleLogger2(BackupSetUploadTask t)
    {
        target = t;
    }

    public final void doLogInfo(LogEvent event)
    {
        System.out.println(event.toString());
    }

    public final void doLogWarn(LogEvent event)
    {
        System.out.println(Thread.currentThread().getName() + "[Warn] "+ event.toString());
    }

    public final void doLogError(LogEvent event)
    {
        System.out.println(Thread.currentThread().getName() + "[Error] "+ event.toString());
    }
}
