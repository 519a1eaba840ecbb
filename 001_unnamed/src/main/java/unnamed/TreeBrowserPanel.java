package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Base of the source trees of a backup set (files, databases, mailboxes): a tree of RootNode
 * items in a scroll pane, each with a check box that shows and changes whether the set backs it
 * up. Subclasses build the nodes in createRootNode; the selection is written into the set at once.
 */
public abstract class TreeBrowserPanel extends JPanel
{
    /** The backup set whose source this tree selects. */
    protected BackupSet settings = null;

    /**
     * True on Windows, where the file tree shows the shell folders and drives and reaches network
     * paths through a login of the set.
     */
    protected boolean readOnly = AppConfig.isWindows;

    JTree tree = new JTree();

    JScrollPane scrollPane = new JScrollPane();

    // Menu of an item: select or deselect it.
    PopupMenu selectMenu = new PopupMenu();
    /**
     * filePopup and itemMenu are the same object as selectMenu, so an action added to one shows in
     * all three.
     */
    PopupMenu filePopup = selectMenu;
    PopupMenu itemMenu = selectMenu;

    // Menu of a folder: select all below it, only the folder, or nothing below it.
    PopupMenu selectAllMenu = new PopupMenu();
    /**
     * folderPopup and folderMenu are the same object as selectAllMenu.
     */
    PopupMenu folderPopup = selectAllMenu;
    PopupMenu folderMenu = selectAllMenu;

    AbstractAction selectAction = null;
    AbstractAction deselectAction = null;
    AbstractAction selectAllAction = null;
    AbstractAction selectOnlyAction = null;
    AbstractAction deselectAllAction = null;

    // The same actions under the names of the tree-table panels' mouse handlers.
    AbstractAction selectItem = null;
    /**
     * These stay null until initMenus, which the constructor calls, points them at the actions
     * above.
     */
    AbstractAction deselectItem = null;
    AbstractAction selectAllItem = null;
    AbstractAction resetItem = null;
    AbstractAction deselectAllItem = null;

    protected final static Icon folderClosedIcon = new ImageIcon(
        TreeBrowserPanel.class.getResource("/image/fDirClosed.gif"));

    protected final static Icon folderOpenIcon = new ImageIcon(
        TreeBrowserPanel.class.getResource("/image/fDirOpen.gif"));

    protected final static Icon rootIcon = new ImageIcon(
        TreeBrowserPanel.class.getResource("/image/fRoot.gif"));

    public TreeBrowserPanel(BackupSet settings)
    {
        this.settings = settings;

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setShowsRootHandles(true);
        tree.setRowHeight(17);
        // A JTree shows no tooltips until it is registered with the ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);

        initMenus();
        // addListeners can be overridden and runs inside this constructor, before a subclass's own
        // fields are set. An override must not rely on them.
        addListeners();
        UiHelper.applyStyle(this);
    }

    private final void initMenus()
    {
        selectAction = new PanelAction(this, UIRes.INSTANCE.getMessage("MI_SELECT"));
        selectMenu.add(selectAction);
        deselectAction = new PanelAction(this, UIRes.INSTANCE.getMessage("MI_DESELECT"));
        selectMenu.add(deselectAction);

        // 0, 1 and 2 go with the select all, select only and deselect all texts.
        selectAllAction = new FolderMenuAction(this, UIRes.INSTANCE.getMessage("MI_SELECTALL"), 0);
        selectAllMenu.add(selectAllAction);
        selectOnlyAction = new FolderMenuAction(this, UIRes.INSTANCE.getMessage("MI_SELECTONLY"), 1);
        selectAllMenu.add(selectOnlyAction);
        deselectAllAction = new FolderMenuAction(this, UIRes.INSTANCE.getMessage("MI_DESELECTALL"), 2);
        selectAllMenu.add(deselectAllAction);

        selectItem = selectAction;
        deselectItem = deselectAction;
        selectAllItem = selectAllAction;
        // resetItem holds the select only action.
        resetItem = selectOnlyAction;
        deselectAllItem = deselectAllAction;

        selectMenu.setFont(LookAndFeelSetup.defaultFont);
        selectAllMenu.setFont(LookAndFeelSetup.defaultFont);
    }

    /**
     * Clicks on the check boxes and the menus; trees with their own mouse handling leave it out.
     */
    protected void addListeners()
    {
        tree.addMouseListener(new TreeReleaseHandler(this));
    }

    /**
     * Builds the nodes from what the set's source holds now.
     */
    protected abstract RootNode createRootNode();

    /**
     * Builds the tree again and shows it.
     */
    protected void reloadTree()
    {
        RootNode root = createRootNode();

        // A new model each time drops the expansion state, so the first child is expanded again
        // below.
        tree.setModel(new DefaultTreeModel(root));
        tree.setCellRenderer(new FileTreeCellRenderer(this));

        setContent(tree);

        expandFirstChild(root);
    }

    public void refresh()
    {
        reloadTree();
    }

    protected final void setContent(Component content)
    {
        // The viewport shows one view, so the old one is removed first. validate and repaint bring
        // the new one on screen.
        scrollPane.getViewport().removeAll();
        scrollPane.getViewport().add(content);
        validate();
        repaint();
    }

    /**
     * Expands the first child of the root so that the top level items are seen.
     */
    protected void expandFirstChild(RootNode root)
    {
        // A null root, or one without children, leaves the tree collapsed.
        if (root == null || root.getChildCount() <= 0)
        {
            return;
        }

        tree.expandPath(new TreePath(root.getPath()));
        // The root's first child must be a RootNode, else ClassCastException.
        tree.expandPath(new TreePath(((RootNode) root.getFirstChild()).getPath()));
    }

    /**
     * The check box of a node: cycles the node through selected, partly selected and not
     * selected, as the set does (BackupSet.updateSelection).
     */
    protected void applySelect(TreeNode node)
    {
        // Nodes other than RootNode are ignored without a message.
        if (!(node instanceof RootNode))
        {
            return;
        }

        settings.updateSelection(((RootNode) node).getSelectionPath());

        refreshNode(node);
    }

    /**
     * Selects the node with all below it.
     */
    protected void applyDeselect(TreeNode node)
    {
        if (!(node instanceof RootNode))
        {
            return;
        }

        settings.toggleItem(((RootNode) node).getSelectionPath());

        refreshNode(node);
    }

    /**
     * Selects nothing of the node and below it.
     */
    protected void applyDeselectAll(TreeNode node)
    {
        if (!(node instanceof RootNode))
        {
            return;
        }

        settings.deselectItem(((RootNode) node).getSelectionPath());

        refreshNode(node);
    }

    /**
     * The selection of one node changes the check boxes of the nodes above and below it, so the
     * whole tree is painted again.
     */
    protected void refreshNode(TreeNode node)
    {
        if (node == null)
        {
            return;
        }

        ((DefaultTreeModel) tree.getModel()).nodeChanged(node);
        // nodeChanged refreshes this node's row only; repaint draws the other rows.
        tree.repaint();
    }

    protected void disableTree()
    {
        tree.setEnabled(false);
        setBusyCursor();
    }

    protected void enableTree()
    {
        setNormalCursor();
        tree.setEnabled(true);
    }

    protected final void setBusyCursor()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected final void setNormalCursor()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    protected final void startUpdate()
    {
        // Unlike disableTree, this leaves the tree enabled and changes only the cursor.
        setBusyCursor();
    }

    protected final void endUpdate()
    {
        setNormalCursor();
    }

    /**
     * Shown when a node that cannot be selected is clicked.
     */
    protected final String getSelectErrorMessage()
    {
        return UIRes.INSTANCE.getMessage("M_ERR_SELECT");
    }

    protected final String getInfoMessage()
    {
        // The same text as getSelectErrorMessage.
        return getSelectErrorMessage();
    }
}
