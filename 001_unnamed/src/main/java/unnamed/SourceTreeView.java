package unnamed;

/**
 * The tree a SourceTreeNode belongs to: the tree of sets and run dates on the log tab
 * (LogTreePanel).
 */
public interface SourceTreeView
{
}
