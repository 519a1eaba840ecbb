/*
 * Tree browser panel that lists a database server's tablespaces for selection. Loading reads
 * connection values from the backup set settings and asks OracleDatabaseBackup for the tablespace
 * names. It then rebuilds the tree, whose root node gets one child per name. If loading fails, the
 * error is shown in a dialog, the panel content becomes an empty JPanel and the inherited reload
 * is skipped.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class cr extends TreeBrowserPanel {

    Collection dbNames;

    /**
     * Both icons are loaded from the classpath through the cached class object; loadClass turns a
     * missing class into NoClassDefFoundError.
     */
    protected static final Icon databaseIcon = new ImageIcon((cr.resourceClass == null ? (cr.resourceClass = loadClass("unnamed.cr")) : cr.resourceClass).getResource("/image/database.gif"));
    protected static final Icon tablespaceIcon = new ImageIcon((cr.resourceClass == null ? (cr.resourceClass = loadClass("unnamed.cr")) : cr.resourceClass).getResource("/image/tablespace.gif"));

    public cr(BackupSet backupset) {
        super(backupset);
        dbNames = null;
        reloadTree();
    }

    protected final RootNode createRootNode() {

        String rootDir = "Oracle Database Server";
        File dbDir = new File(rootDir);

        RootNode root = new RootNode(this, dbDir, databaseIcon, rootDir, true, true);
        // Until a load succeeds, dbNames is null and the root is returned with no children.
        if (dbNames == null) {
            return root;
        }
        for (Iterator iterator = dbNames.iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            File database = new File(dbDir, name);
            root.add(new RootNode(this, database, tablespaceIcon, name, false, true));
        }

        return root;
    }

    protected final void reloadTree() {
        String serverIP = settings.getHostAddress();
        String port = settings.getDbUser();
        String sid = settings.getInstanceName();
        String loginUser = settings.getUserName();
        String loginPass = settings.getPassword();
        // The backup set path is the destination directory joined with the backup set id, made
        // absolute.
        String bsetPath = (new File(new File(settings.getDestinationDir()), settings.getBackupSetId())).getAbsolutePath();

        try {
            dbNames = (new OracleDatabaseBackup(BrandResources.getSession(), serverIP, port, sid, loginUser, loginPass, bsetPath)).getTablespaceNames();
        } catch (Exception e) {
            BackupManager.showDialog(getTopLevelAncestor(), e.getMessage());
            setContent(new JPanel());
            return;
        }
        super.reloadTree();
    }

    static Class resourceClass;

    static final Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

}
