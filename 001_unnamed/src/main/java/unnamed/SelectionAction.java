/*
 * Swing action with the given label that selects, in the restore tree, whichever node the file
 * popup menu was opened on.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectionAction extends AbstractAction {
    private final RestoreTreePanel treePanel;

    SelectionAction(RestoreTreePanel treePanel1, String s) {
        super(s);
        treePanel = treePanel1;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        treePanel.selectItem(treePanel.filePopup.getSelectedNode());
    }
}
