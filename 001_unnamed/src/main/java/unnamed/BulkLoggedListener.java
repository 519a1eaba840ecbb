package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Sets the selected database's recovery model to BULK_LOGGED; other selections are ignored.
 */
class BulkLoggedListener implements ActionListener {
    private final DatabasePanel mainPanel;

    BulkLoggedListener(DatabasePanel mainPanel1) {
        mainPanel = mainPanel1;
    }

    public final void actionPerformed(ActionEvent actionevent) {

        DefaultMutableTreeNode defaultmutabletreenode = mainPanel.tree.getSelectedNode();
        if (defaultmutabletreenode instanceof DatabaseNode)
            mainPanel.setRecoveryModel(((DatabaseNode) defaultmutabletreenode).getServerName(), ((DatabaseNode) defaultmutabletreenode).getDatabaseName(), "BULK_LOGGED");
    }
}
