package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel that displays and manages the backup set tree.
 * <p>
 * Each backup set node holds child nodes for source, schedule, filter,
 * command tool, settings, encryption, retention, delta and local copy, as far
 * as the restrictions allow. It also handles selection of nodes.
 */
public class BackupSetTreePanel2 extends BasePanel {

	protected static final Icon fileIcon;

	protected static final Icon systemStateIcon;

	protected static final Icon lotusDominoIcon;

	protected static final Icon lotusNotesIcon;

	protected static final Icon exchangeIcon;

	protected static final Icon exchangeMailIcon;

	protected static final Icon mssqlIcon;

	protected static final Icon mysqlIcon;

	protected static final Icon oracleIcon;

	// Owner of this panel.
	protected EventSource owner;

	// JTree used to display backup sets and child nodes.
	protected JTree tree;

	// Tree model used by the JTree.
	protected DefaultTreeModel treeModel;

	// Root node of the backup set tree.
	protected BackupTreeNode rootNode;

	// Toolbar that contains the delete backup sets button.
	protected JToolBar toolBar;

	// Button used to delete selected backup sets.
	protected FlatIconButton deleteButton;

	// Creates the backup set tree panel.
	public BackupSetTreePanel2(EventSource owner) {
		// The icon and title go to the base panel before any field of this class is set, since the
		// superclass constructor must run first.
		super(new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/ctrlBackup.gif")), UIRes.U.getMessage("T_CTRL_BACKUP"));
		this.owner = owner;

		// Order matters: initUi creates the tree and button, addListeners attaches to them, and
		// loadBackupSets fills the model, so swapping these would meet null fields.
		initUi();
		addListeners();
		loadBackupSets();

		// The tree is wrapped only after loading so the scroll pane shows the already populated
		// tree.
		JComponent scroller = new JScrollPane(tree);
		scroller.setBorder(new PanelBorder());

		add(scroller);
	}

	// Initializes the tree, root node, renderer, and toolbar controls.
	public final void initUi() {
		toolBar = new FlatToolBar(SwingConstants.HORIZONTAL);
		deleteButton = new FlatIconButton(new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/cmdDeleteSet.gif")));
		toolBar.add(deleteButton);
		deleteButton.setToolTipText(UIRes.U.getMessage("C_BSET_DEL"));
		// The toolbar and delete button are always built and wired even when hidden, so listener
		// code can rely on deleteButton being non-null.
		if (!BrandResources.getSession().getRestrictions().isToolBarHidden())
			addToolBar(toolBar);

		// Node type 0 marks the root; set nodes use 100 and child nodes use 200 to 605.
		rootNode = new BackupTreeNode(this, UIRes.U.getMessage("T_PROFILE"), 0);
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		tree.setFont(LookAndFeelSetup.defaultFont);
		tree.setCellRenderer(new BackupSetTreeRenderer(this));
		// Single selection lets getSelectedNode and the delete action work from one path only.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setEditable(false);
		tree.setRowHeight(17);
	}

	public final void addListeners() {
		// register tree selection listener
		tree.addTreeSelectionListener(new TreeSelectionHandler(this));

		// register Delete Button listener
		deleteButton.addActionListener(new SelectedItemOpenListener(this));

		// register BackupTreeListener Listener
		BackupTreeListener btl = new BackupTreeListener(this);
		// This listener is added to a shared dispatcher and nothing here removes it, so each panel
		// built stays registered.
		BackupSetEvents.dispatcher.addListener(btl);

		// register focus listener
		addFocusListener(new PanelFocusListener(this));
	}

	// Loads the backup sets into the tree and fully expands the first one.
	public final void loadBackupSets() {
		// With no backup sets, the no-sets handler runs and nothing is expanded; getChildAt(0)
		// further down would otherwise throw on an empty root.
		ArrayList bsets2Add = BackupSetUtil.getBackupSets();

		if (bsets2Add.isEmpty()) {
			BackupSetEvents.handleNoBackupSets(true, false);
			return;
		}

		for (int i = 0; i < bsets2Add.size(); i++)
			addBackupSet((BackupSet) bsets2Add.get(i));

		// Depth -1 expands the first set and all its descendants without limit.
		expandNode((BackupTreeNode) rootNode.getChildAt(0), -1);
	}

	// Finds a top-level backup set node by backup set ID.
	public final BackupTreeNode findSetNode(String bKey) {
		// A null ID matches nothing, so callers get null rather than an exception.
		if (bKey == null)
			return null;

		int childCount = rootNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			BackupTreeNode bsNode = (BackupTreeNode) rootNode.getChildAt(i);
			BackupSet bs = (BackupSet) bsNode.getUserObject();
			// Every root child is assumed to hold a BackupSet; a node with another user object
			// would throw a ClassCastException here.
			if (bKey.equals(bs.getBackupSetId()))
				return bsNode;
		}

		return null;
	}

	// Adds a backup set to the tree model.
	public final void addBackupSet(BackupSet bs2Add) {
		// A null set adds nothing, which also keeps createSetNode's null return out of
		// insertNodeInto.
		if (bs2Add == null)
			return;

		DefaultMutableTreeNode newBsNode = createSetNode(bs2Add);
		// Inserting through the model at the current child count appends the node and fires the
		// event the JTree needs to redraw.
		treeModel.insertNodeInto(newBsNode, rootNode, rootNode.getChildCount());

		// Scrolling after each add leaves the most recently added set in view.
		TreePath bsPath = new TreePath(newBsNode.getPath());
		tree.scrollPathToVisible(bsPath);
	}

	// Removes a backup set node from the tree model.
	private final void removeBackupSet(String bKey) {
		// An unknown or null ID leaves the tree unchanged.
		BackupTreeNode bsNode = findSetNode(bKey);
		if (bsNode == null)
			return;

		treeModel.removeNodeFromParent(bsNode);
	}

	// Updates node visual state and notifies the model.
	private final void updateNodeState(BackupTreeNode node, boolean bRunning) {
		if (node == null)
			return;

		node.setState(bRunning);

		// nodeChanged makes the tree repaint the node so the running state shows.
		treeModel.nodeChanged(node);
	}

	// Builds a backup set node and adds child nodes allowed by application restrictions.
	private final BackupTreeNode createSetNode(BackupSet bs2Add) {
		if (bs2Add == null)
			return null;

		String appType = bs2Add.getApplicationType();
		BackupTreeNode bsNode;
		BackupTreeNode btNode = null;

		// The number passed with each node is its type; selectSourceNode looks for type 200 to
		// find the source node.
		bsNode = new BackupTreeNode(this, bs2Add, 100);
		BsetRestrictions restrictions = BrandResources.getSession().getRestrictions();

		// add Source node
		if (!restrictions.isSourceHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_SOURCE"), 200);
			bsNode.add(btNode);
		}

		// add Schedule node
		if (!restrictions.isScheduleHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_SCHEDULE"), 300);
			bsNode.add(btNode);
		}

		// add Filter node, except for Exchange, database and System State sets
		if (!"Microsoft Exchange Server".equals(appType) && !"Microsoft Exchange Mail".equals(appType)
				&& !"Microsoft Exchange Mail (MAPI)".equals(appType) && !"Microsoft SQL Server".equals(appType)
				&& !"MySQL".equals(appType) && !"Oracle Database Server".equals(appType)
				&& !"System State".equals(appType) && !restrictions.isFilterHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_FILTER"), 400);
			bsNode.add(btNode);
		}

		// add CommandTool node
		if (!restrictions.isCmdToolHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_CMDTOOL"), 500);
			bsNode.add(btNode);
		}

		// add Setting node
		if (!restrictions.isSettingHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_SETTING"), 600);
			bsNode.add(btNode);
		}

		// add Encrypt node
		if (!restrictions.isEncryptHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_ENCRYPT"), 601);
			bsNode.add(btNode);
		}

		// add Data Retention node
		if (!restrictions.isRetentionHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_RETENTION"), 605);
			bsNode.add(btNode);
		}

		// add SQL node
		if (!restrictions.isSqlHidden() && !"System State".equals(appType) && AppConfig.sqlNodeEnabled) {
			btNode = new BackupTreeNode(this, SqlPanel.title, 604);
			bsNode.add(btNode);
		}

		// add Delta node
		if (BackupSetUtil.isNonExchangeType(appType) && !restrictions.isDeltaHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_DELTA"), 603);
			bsNode.add(btNode);
		}

		// add LocalCopy node
		if (BackupSetUtil.isFileType(appType) && !restrictions.isLCopyHidden()) {
			btNode = new BackupTreeNode(this, UIRes.U.getMessage("T_LCOPY"), 602);
			bsNode.add(btNode);
		}

		return bsNode;
	}

	// Selects and focuses the source node for a backup set ID.
	public final void selectSourceNode(String bKey) {
		if (bKey == null)
			return;

		int childCount = rootNode.getChildCount();
		// An empty tree returns straight away, with nothing selected.
		if (childCount == 0)
			return;

		for (int i = 0; i < childCount; i++) {
			BackupTreeNode bsNode = (BackupTreeNode) rootNode.getChildAt(i);
			Object userObject = bsNode.getUserObject();
			// Root children that do not hold a BackupSet are skipped rather than cast.
			if (userObject instanceof BackupSet) {
				BackupSet bs = (BackupSet) userObject;

				if (bKey.equals(bs.getBackupSetId())) {
					for (int j = 0; j < bsNode.getChildCount(); j++) {
						BackupTreeNode srcNode = (BackupTreeNode) bsNode.getChildAt(j);

						// 200 is the source node type
						if (srcNode.getNodeType() == 200) {
							// The path is built as root, set, source, which matches the fixed
							// depth of a source node.
							ArrayList al = new ArrayList(3);
							al.add(rootNode);
							al.add(bsNode);
							al.add(srcNode);
							tree.setSelectionPath(new TreePath(al.toArray()));
							tree.requestFocus();

							return;
						}
					}
				}
			}
		}
	}

	// Selects and focuses the supplied backup tree node.
	public final void selectNode(BackupTreeNode node) {
		// The node must already be in the tree; a null node throws here.
		TreePath tp = new TreePath(node.getPath());
		tree.setSelectionPath(tp);
		tree.requestFocus();
	}

	// Returns the owning top-level node for the current selection path.
	private final BackupTreeNode getSelectedNode() {
		TreePath tp = tree.getSelectionPath();
		if (tp == null)
			return null;

		// Whatever node is selected, the result is its owner node, so a child selection acts on
		// its set.
		BackupTreeNode btNode = (BackupTreeNode) tp.getLastPathComponent();

		return btNode.getOwnerNode();
	}

	// Reloads a node in the tree model.
	private final void reloadNode(BackupTreeNode node) {
		treeModel.reload(node);
	}

	// Expands a tree path using the requested recursive depth.
	public final void expandNode(BackupTreeNode node, int depth) {
		// Depth -1 means unlimited, 0 does nothing, and values below -1 are ignored; 1 expands
		// only this node.
		if (depth == 0 || depth < -1)
			return;

		TreePath tp = new TreePath(node.getPath());
		tree.expandPath(tp);

		if (depth == 1)
			return;

		Enumeration enm = node.children();

		// A depth of 2 expands this node and then its children with depth 1, so only their own
		// paths open.
		if (depth != -1)
			depth--;

		while (enm.hasMoreElements()) {
			BackupTreeNode childNode = (BackupTreeNode) enm.nextElement();
			expandNode(childNode, depth);
		}
	}

	// The accessors the tree's listeners call on a panel.
	static final void setNodeStateOf(BackupSetTreePanel2 panel, BackupTreeNode node, boolean bRunning) {
		panel.updateNodeState(node, bRunning);
	}

	static final void removeSetOf(BackupSetTreePanel2 panel, String bKey) {
		panel.removeBackupSet(bKey);
	}

	static final void reloadNodeOf(BackupSetTreePanel2 panel, BackupTreeNode node) {
		panel.reloadNode(node);
	}

	static final BackupTreeNode selectedNodeOf(BackupSetTreePanel2 panel) {
		return panel.getSelectedNode();
	}

	// Loads a class by name for the resource lookups.
	static final Class classOf(String cn) {
		try {
			return Class.forName(cn);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into an Error, so a failure inside the static icon block
			// stops class initialization.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Icons for the backup set types.
	static {
		// All icons come from resources found through this class, by its name; if it cannot be
		// loaded, the class fails to initialize.
		fileIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_File-r.gif"));
		systemStateIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_SysState-r.gif"));
		lotusDominoIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_LDomino-r.gif"));
		lotusNotesIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_LNotes-r.gif"));
		exchangeIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_MSExchange-r.gif"));
		exchangeMailIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/node_BSet_MSExMail-r.gif"));
		mssqlIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_MSSQL-r.gif"));
		mysqlIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_MySQL-r.gif"));
		oracleIcon = new ImageIcon(classOf("unnamed.BackupSetTreePanel2").getResource("/image/nodeBSet_Oracle-r.gif"));
	}
}
