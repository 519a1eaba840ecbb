/*
 * Shows the backup sets as a flat list of children under a hidden root in a JTree, with a reload
 * button on a toolbar above it. The constructor fetches the list once from BackupSetUtil, builds
 * the toolbar and tree, wires the listeners, fills the root and wraps the tree in a bordered
 * scroll pane. refresh rebuilds the children from the backupSets field and uses the needsSelect
 * flag to select the first row. selectBackupSet selects the row whose set has a given id.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BackupSetTreePanel extends BasePanel {
    protected ArrayList backupSets;
    protected ConfigContext profile;

    protected JTree tree;
    protected BackupSetTreeNode rootNode;

    protected FlatIconButton reloadButton;

    /**
     * True until selectFirstNode has made a selection; refresh sets it again, so the first row is
     * chosen once per rebuild rather than on every call.
     */
    protected boolean needsSelect = true;

    public BackupSetTreePanel(ConfigContext profile) {
        super(BrandResources.restoreIcon, UIRes.resources.getMessage("T_CTRL_RESTORE"));
        this.backupSets = BackupSetUtil.getBackupSets();
        this.profile = profile;
        // initToolbarAndTree must run first: addListeners needs tree and reloadButton, and
        // populate adds children to the rootNode it creates.
        this.initToolbarAndTree();
        this.addListeners();
        this.populate();
        JScrollPane scrollPane = new JScrollPane(this.tree);
        scrollPane.setBorder(new PanelBorder());
        this.add(scrollPane);
    }

    public final void initToolbarAndTree() {
        FlatToolBar toolBar = new FlatToolBar(0);
        this.reloadButton = new FlatIconButton(new ImageIcon(BackupSetTreePanel.class.getResource("/image/cmdReload.gif")));
        this.reloadButton.setToolTipText(UIRes.resources.getMessage("C_REFRESH"));
        toolBar.add(this.reloadButton);
        this.setToolBar(toolBar);
        this.rootNode = new BackupSetTreeNode(this);
        this.tree = new JTree(this.rootNode);
        this.tree.setCellRenderer(new BackupSetRenderer(this));
        this.tree.setEditable(false);
        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);
        this.tree.setRowHeight(17);
        Font treeFont = this.tree.getFont();
        // Keeps the look-and-feel's font name and style but fixes the size at 12, to fit the
        // 17-pixel rows set above.
        Font resizedFont = new Font(treeFont.getName(), treeFont.getStyle(), 12);
        this.tree.setFont(resizedFont);
    }

    public final void addListeners() {
        this.tree.addTreeSelectionListener(new SelectionListener(this));
        this.tree.addKeyListener(new KeyHandler(this));
        this.reloadButton.addActionListener(new ReloadAction(this));
        this.addFocusListener(new FocusHandler(this));
    }

    public final void populate() {
        this.populateTree();
    }

    private final void addBackupSetNode(BackupSet backupSet) {
        BackupSetTreeNode node = new BackupSetTreeNode(this, backupSet, 1);
        this.rootNode.add(node);
    }

    protected final void populateTree() {
        int count = this.backupSets.size();
        // An empty list still gets one child, a placeholder node with a fixed text, so the tree is
        // not blank and selectFirstNode has a row to select.
        if (count == 0) {
            this.rootNode.add(new BackupSetTreeNode(this, "No Existing Backup Set", 0));
        } else {
            Object[] sets = this.backupSets.toArray();

            for (int index = 0; index < count; ++index) {
                this.addBackupSetNode((BackupSet) sets[index]);
            }

        }
    }

    public final void refresh() {
        this.rootNode.removeAllChildren();
        this.populateTree();
        ((DefaultTreeModel) this.tree.getModel()).reload();
        this.needsSelect = true;
        this.selectFirstNode();
    }

    public final void selectFirstNode() {
        if (this.needsSelect) {
            if (this.rootNode.getChildCount() == 0) {
                return;
            }
            BackupSetTreeNode firstChild = (BackupSetTreeNode) this.rootNode.getFirstChild();
            ArrayList path = new ArrayList(2);
            path.add(this.rootNode);
            path.add(firstChild);
            // The path runs from the hidden root to the first child, since every set node hangs
            // directly under the root.
            this.tree.setSelectionPath(new TreePath(path.toArray()));
            this.needsSelect = false;
        }
    }

    public final void selectBackupSet(String backupSetId) {
        if (backupSetId == null) {
            return;
        }

        int childCount = this.rootNode.getChildCount();
        if (childCount == 0) {
            return;
        }

        for (int index = 0; index < childCount; ++index) {
            BackupSetTreeNode node = (BackupSetTreeNode) this.rootNode.getChildAt(index);
            Object userObject = node.getUserObject();
            // The instanceof test skips the placeholder and any node not holding a BackupSet; the
            // first id match is selected and focused, and no match leaves the selection unchanged.
            if (userObject instanceof BackupSet && backupSetId.equals(((BackupSet) userObject).getBackupSetId())) {
                ArrayList path = new ArrayList(2);
                path.add(this.rootNode);
                path.add(node);
                this.tree.setSelectionPath(new TreePath(path.toArray()));
                this.tree.requestFocus();
                break;
            }
        }

    }
}
