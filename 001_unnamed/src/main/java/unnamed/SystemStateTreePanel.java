package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Source of a System State backup set: the System State as one item. A System State set always
 * backs up all of it (BackupSet.isIncludeAll), so the item has no check box.
 */
public class SystemStateTreePanel extends TreeBrowserPanel {

    /**
     * Loaded from the classpath when the class is first used.
     */
    protected static final Icon systemStateIcon = new ImageIcon(SystemStateTreePanel.class.getResource("/image/nodeBSet_SysState.gif"));

    public SystemStateTreePanel(BackupSet backupSet) {
        super(backupSet);
        // Called after super, so the single System State item shows at once.
        reloadTree();
    }

    protected final RootNode createRootNode() {
        // The File is never opened here; it only names the single item.
        return new RootNode(this, new File("SystemState.bkf"), systemStateIcon, UIRes.U.getMessage("V_SYSTATE"), false, false);
    }
}
