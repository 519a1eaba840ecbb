package unnamed;

/**
 * Rebuilds the owner's current tree whenever a task fails, is aborted or stopped, or reports an
 * update.
 */
class TreeRefreshListener extends AbstractLogListener
{

  private final TreeBuilder owner;

  TreeRefreshListener(TreeBuilder treebuilder)
  {
    owner = treebuilder;
  }

  public final void onSystemError(LogEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onUserStop(LogEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onQuotaExceeded(LogEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onScheduledStop(LogEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }
}
