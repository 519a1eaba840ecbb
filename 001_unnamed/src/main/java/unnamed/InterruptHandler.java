package unnamed;

class InterruptHandler extends DecryptEventAdapterBase {

    /**
     * Marks the task cancelled and clears the tracker's message when a tracker exists.
     */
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

    private final LocalDecryptCommand task;
}
