package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Browser tree of an MS Exchange Server backup set: the servers, storage groups and databases that
 * the Exchange backup library lists, under a "Microsoft Exchange Server" root node.
 */
public class ExchangeTree extends TreeBrowserPanel {

    protected MSExchangeBackupManager backupManager = null;

    protected static final Icon serverIcon = new ImageIcon(ExchangeTree.class.getResource("/image/node_exm_Server.gif"));
    protected static final Icon endPointIcon = new ImageIcon(ExchangeTree.class.getResource("/image/nodeSource-MSExchange.gif"));
    protected static final Icon storageGroupIcon = new ImageIcon(ExchangeTree.class.getResource("/image/fGroup.gif"));
    protected static final Icon databaseIcon = new ImageIcon(ExchangeTree.class.getResource("/image/database.gif"));

    public ExchangeTree(BackupSet backupSet) {
        super(backupSet);
        // The library is opened as the panel is made.
        reloadTree();
    }

    protected final RootNode createRootNode() {
        String rootDir = "Microsoft Exchange Server";

        ExchangeTreeNode root = new ExchangeTreeNode(this, new File(rootDir), serverIcon, rootDir, true, true, false);
        // backupManager stays null until reloadTree opens the library, and while it is null the
        // root gets no children.
        if (backupManager != null) {
            root.loadChildren();
        }
        return root;
    }

    /**
     * Opens the Exchange backup library; where it cannot be had the error is shown and the panel
     * is left blank.
     */
    protected final void reloadTree() {
        try {
            backupManager = MSExchangeBackupManager.getInstance(new MSExchangeBackupEvent());
        } catch (Exception e) {
            // The library's error text is shown and the content becomes an empty panel; the tree
            // is not rebuilt.
            BackupManager.showDialog(getTopLevelAncestor(), e.getMessage());
            setContent(new JPanel());
            return;
        }
        super.reloadTree();
    }
}
