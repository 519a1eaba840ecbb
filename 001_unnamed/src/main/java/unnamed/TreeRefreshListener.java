package unnamed;

/**
 * Clears the owner's pending request whenever the run fails, is stopped by the user or the
 * scheduler, or runs out of quota.
 */
class TreeRefreshListener extends AbstractLogListener
{

  private final FileBackupTask owner;

  TreeRefreshListener(FileBackupTask treebuilder)
  {
    owner = treebuilder;
  }

  public final void onSystemError(LogEvent taskevent)
  {
    FileBackupTask.getBackupWriter(owner).clear();
  }

  public final void onUserStop(LogEvent taskevent)
  {
    FileBackupTask.getBackupWriter(owner).clear();
  }

  public final void onQuotaExceeded(LogEvent taskevent)
  {
    FileBackupTask.getBackupWriter(owner).clear();
  }

  public final void onScheduledStop(LogEvent taskevent)
  {
    FileBackupTask.getBackupWriter(owner).clear();
  }
}
