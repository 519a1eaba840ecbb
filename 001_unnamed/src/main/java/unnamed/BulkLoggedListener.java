package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Sets the recovery model of the database the menu was opened on to BULK_LOGGED; other nodes
 * are ignored.
 */
class BulkLoggedListener implements ActionListener {
    private final DatabasePanel mainPanel;

    BulkLoggedListener(DatabasePanel mainPanel1) {
        mainPanel = mainPanel1;
    }

    public final void actionPerformed(ActionEvent actionevent) {

        DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode) mainPanel.selectMenu.getSelectedNode();
        if (defaultmutabletreenode instanceof DatabaseNode)
            mainPanel.setRecoveryModel(((DatabaseNode) defaultmutabletreenode).getInstanceName(), ((DatabaseNode) defaultmutabletreenode).getDatabase(), "BULK_LOGGED");
    }
}
