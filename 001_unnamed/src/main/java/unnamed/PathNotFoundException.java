package unnamed;

import javax.swing.tree.TreePath;

/**
 * Thrown when a tree path cannot be matched in full; it holds the part that was matched.
 */
public class PathNotFoundException extends Exception
{
    private final TreePath matchedPath;

    public PathNotFoundException(Object source, TreePath matchedPath)
    {
        super("Path not found in " + source.getClass().getName() + ", matched " + matchedPath);
        this.matchedPath = matchedPath;
    }

    public final TreePath getMatchedPath()
    {
        return matchedPath;
    }
}
