/*
 * Reacts to a user interrupt of a LocalDecryptCommand by setting its cancelled flag and, when the
 * command has a tracker, blanking the tracker's message.
 */
package unnamed;

class InterruptHandler extends DecryptEventAdapterBase {

    public final void doUserInterrupted(LogEvent logevent) {
        task.cancelled = true;
        if(LocalDecryptCommand.getTracker(task) != null)
            LocalDecryptCommand.getTracker(task).setMessage("");
    }

    private InterruptHandler(LocalDecryptCommand decryptwindowlocal)
    {
        super();
        task = decryptwindowlocal;
    }

    /**
     * The form LocalDecryptCommand builds it by; the second argument is not used.
     */
    InterruptHandler(LocalDecryptCommand task, Object unused)
    {
        this(task);
    }

    private final LocalDecryptCommand task;
}
