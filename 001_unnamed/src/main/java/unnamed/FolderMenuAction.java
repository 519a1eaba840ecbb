package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Item of a source tree's folder menu: select all below the folder (0), select only the folder
 * (1) or deselect all below it (2).
 */
class FolderMenuAction extends AbstractAction
{
    private final TreeBrowserPanel panel;
    private final int kind;

    FolderMenuAction(TreeBrowserPanel panel, String item, int kind)
    {
        super(item);
        this.panel = panel;
        this.kind = kind;
    }

    public final void actionPerformed(ActionEvent evt)
    {
        // All three kinds act on the node that selectAllMenu currently holds. Any kind other than
        // 0 or 1 takes the last branch.
        if (kind == 0)
        {
            panel.applyDeselect(panel.selectAllMenu.getSelectedNode());
        }
        else if (kind == 1)
        {
            panel.applySelect(panel.selectAllMenu.getSelectedNode());
        }
        else
        {
            panel.applyDeselectAll(panel.selectAllMenu.getSelectedNode());
        }
    }
}
