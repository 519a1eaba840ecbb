/*
 * Reacts in the same way to system-error, user and scheduled stop events for an
 * OracleDbBackupEngine. It marks the engine aborted and, while the engine's copy thread is still
 * alive, destroys its copy process. When the thread has already ended, only the aborted flag
 * changes.
 */
package unnamed;

class ProcessStopListener extends TaskListenerAdapter
{

    ProcessStopListener(OracleDbBackupEngine oracledbbackupengine)
    {
        owner = oracledbbackupengine;
    }

    public final void onSystemError(LogEvent logevent)
    {
        OracleDbBackupEngine.setAborted(owner, true);
        if(OracleDbBackupEngine.getCopyThread(owner).isAlive())
            OracleDbBackupEngine.getCopyProcess(owner).destroy();
    }

    public final void onUserStop(LogEvent logevent)
    {
        OracleDbBackupEngine.setAborted(owner, true);
        if(OracleDbBackupEngine.getCopyThread(owner).isAlive())
            OracleDbBackupEngine.getCopyProcess(owner).destroy();
    }

    public final void onScheduledStop(LogEvent logevent)
    {
        OracleDbBackupEngine.setAborted(owner, true);
        if(OracleDbBackupEngine.getCopyThread(owner).isAlive())
            OracleDbBackupEngine.getCopyProcess(owner).destroy();
    }

    private final OracleDbBackupEngine owner;
}
