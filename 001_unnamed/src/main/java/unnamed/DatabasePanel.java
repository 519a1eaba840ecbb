/*
 * Builds a browser tree of the SQL Server instances and databases reachable with the backup set's
 * login, and adds recovery-model items to each database's menu. The constructor groups the three
 * menu items, gives each its own listener, and then calls reloadTree. reloadTree creates the
 * SqlServerBackupManager the first time it runs, and createRootNode uses that manager to list
 * instances and their databases. setRecoveryModel sends the chosen model for one database through
 * the same manager, using the same login.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLInstance;

import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * Browser tree of an MS SQL Server backup set: the server's instances and their databases under a
 * "Microsoft SQL Server" root node, as the set's paths name them. A database's menu also shows
 * and sets its recovery model.
 */
public class DatabasePanel extends TreeBrowserPanel {

    protected SqlServerBackupManager databaseHelper = null;

    JRadioButtonMenuItem fullRecoveryMenuItem = new JRadioButtonMenuItem("FULL");
    JRadioButtonMenuItem simpleRecoveryMenuItem = new JRadioButtonMenuItem("SIMPLE");
    JRadioButtonMenuItem bulkLoggedRecoveryMenuItem = new JRadioButtonMenuItem("BULK_LOGGED");

    protected static final Icon serverIcon = new ImageIcon(DatabasePanel.class.getResource("/image/nodeSQL.gif"));
    protected static final Icon instanceIcon = new ImageIcon(DatabasePanel.class.getResource("/image/nodeDBSource.gif"));
    protected static final Icon databaseIcon = new ImageIcon(DatabasePanel.class.getResource("/image/database.gif"));

    public DatabasePanel(BackupSet backupSet) {
        super(backupSet);

        // One ButtonGroup holds all three items, so selecting one model clears the mark on the
        // other two.
        ButtonGroup recoveryModels = new ButtonGroup();
        recoveryModels.add(fullRecoveryMenuItem);
        recoveryModels.add(simpleRecoveryMenuItem);
        recoveryModels.add(bulkLoggedRecoveryMenuItem);
        fullRecoveryMenuItem.addActionListener(new FullSyncListener(this));
        simpleRecoveryMenuItem.addActionListener(new TreeNodeActionListener(this));
        bulkLoggedRecoveryMenuItem.addActionListener(new BulkLoggedListener(this));
        selectMenu.addSeparator();
        selectMenu.add(fullRecoveryMenuItem);
        selectMenu.add(simpleRecoveryMenuItem);
        selectMenu.add(bulkLoggedRecoveryMenuItem);

        // This call comes last because databaseHelper is only created inside reloadTree; before
        // this point it is null.
        reloadTree();
    }

    protected final void addListeners() {
        tree.addMouseListener(new TreeNodeMouseAdapter(this));
    }

    protected final RootNode createRootNode() {
        String rootDir = "Microsoft SQL Server";
        File serverDir = new File(rootDir);

        RootNode root = new RootNode(this, serverDir, serverIcon, rootDir, true, true);
        // While no manager exists the root is returned with no children, so no call reaches SQL
        // Server.
        if (databaseHelper == null) {
            return root;
        }

        String user = settings.getUserName();
        String password = settings.getPassword();
        // The instances and the databases of each instance are listed with the login as it stands
        // at build time. There is one listDatabases call per instance.
        ArrayList instances = databaseHelper.listInstances(user, password);
        for (int i = 0; i < instances.size(); i++) {
            String instanceName = ((SQLServerMgr$SQLInstance) instances.get(i)).getInstanceName();
            File instanceDir = new File(serverDir, instanceName);
            RootNode instance = new RootNode(this, instanceDir, instanceIcon, instanceName, true, true);
            ArrayList databases = databaseHelper.listDatabases(user, password, instanceName);
            for (int j = 0; j < databases.size(); j++) {
                SQLServerMgr$SQLDataBase database = (SQLServerMgr$SQLDataBase) databases.get(j);
                // Each path is built relative to the root; for example, instance "SQLEXPRESS" with
                // database "sales" gives the path Microsoft SQL Server/SQLEXPRESS/sales.
                DatabaseNode node = new DatabaseNode(this, new File(instanceDir, database.getDataBaseName()),
                        databaseIcon, database.getDataBaseName(), false, true);
                // The node keeps its instance name and database object, which are the arguments
                // setRecoveryModel needs.
                node.setInstanceName(instanceName);
                node.setDatabase(database);
                instance.add(node);
            }
            root.add(instance);
        }
        return root;
    }

    /**
     * Lists the instances and databases with the set's login; where SQL Server or its library
     * cannot be had the error is shown and the panel is left blank.
     */
    protected final void reloadTree() {
        try {
            // After it is created, the manager is reused on every later reload.
            if (databaseHelper == null) {
                databaseHelper = new SqlServerBackupManager();
            }
            super.reloadTree();
        } catch (Exception e) {
            BackupManager.showDialog(getTopLevelAncestor(), e.getMessage());
            setContent(new JPanel());
        }
    }

    /**
     * Sets the recovery model of a database, with the set's login.
     */
    final void setRecoveryModel(String instanceName, SQLServerMgr$SQLDataBase database, String model) {
        // The login is read from settings at the time of the call, not at the time the tree was
        // built.
        databaseHelper.setRecoveryModel(instanceName, settings.getUserName(), settings.getPassword(), database, model);
    }
}
