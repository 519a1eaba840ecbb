/*
 * JTree that shows a tooltip only over rows holding a MailTreeNode with non-empty status text.
 * Everywhere else it returns null, meaning no tooltip.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class TooltipTree extends JTree
{

    TooltipTree(RestoreTreePanel restoretreepanel)
    {
        owner = restoretreepanel;
    }

    public final String getToolTipText(MouseEvent mouseevent)
    {
        TreePath treepath = null;
        // The row check comes first, so the path from getPathForLocation, which is null off any
        // row, is never dereferenced.
        if(getRowForLocation(mouseevent.getX(), mouseevent.getY()) == -1)
            return null;
        treepath = getPathForLocation(mouseevent.getX(), mouseevent.getY());
        Object obj = treepath.getLastPathComponent();
        if(!(obj instanceof MailTreeNode))
            return null;
        MailTreeNode mailtreenode = (MailTreeNode)obj;
        String s = mailtreenode.getStatusText();
        if(s == null || "".equals(s))
            return null;
        else
            return s;
    }

    private final RestoreTreePanel owner;
}
