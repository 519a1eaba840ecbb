package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Browser tree of a MySQL backup set: the databases of its server under a single "MySQL" root
 * node, so that a database chosen here is the set's path "MySQL/<database>".
 */
public class MySqlTreePanel extends TreeBrowserPanel {

    Collection dbNames;

    protected static final Icon serverIcon = new ImageIcon(MySqlTreePanel.class.getResource("/image/nodeDBSource.gif"));
    protected static final Icon databaseIcon = new ImageIcon(MySqlTreePanel.class.getResource("/image/database.gif"));

    public MySqlTreePanel(BackupSet backupset) {
        super(backupset);
        // Stays null until reloadTree lists the databases. Until then createRootNode returns the
        // root alone.
        dbNames = null;
        reloadTree();
    }

    protected final RootNode createRootNode() {
        String rootDir = "MySQL";
        File dbDir = new File(rootDir);

        // The root's file is only the relative path "MySQL"; nothing is created on disk. Each
        // database node is "MySQL/<name>".
        RootNode root = new RootNode(this, dbDir, serverIcon, rootDir, true, true);
        if (dbNames == null) {
            return root;
        }
        for (Iterator iterator = dbNames.iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            root.add(new RootNode(this, new File(dbDir, name), databaseIcon, name, false, true));
        }

        return root;
    }

    /**
     * Lists the databases with the set's login, host and port; a failure is shown and leaves the
     * panel blank.
     */
    protected final void reloadTree() {
        String bsetPath = (new File(new File(settings.getDestinationDir()), settings.getBackupSetId())).getAbsolutePath();
        try {
            // Only the database list is wanted, so the start time is 0 and the event is a fresh
            // one with no listeners.
            dbNames = new JournalWriter(settings.getPort(), settings.getUserName(), settings.getPassword(), bsetPath,
                    0L, settings, new BackupSetEvent()).listDatabases();
        } catch (Exception e) {
            BackupManager.showDialog(getTopLevelAncestor(), e.getMessage());
            // On failure the tree is not reloaded; an empty panel replaces the content.
            setContent(new JPanel());
            return;
        }
        super.reloadTree();
    }
}
