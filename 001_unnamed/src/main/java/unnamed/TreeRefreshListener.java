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

  public final void onFailed(TaskEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onAborted(TaskEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onStopped(TaskEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }

  public final void onUpdate(TaskEvent taskevent)
  {
    TreeBuilder.getCurrent(owner).refresh();
  }
}
