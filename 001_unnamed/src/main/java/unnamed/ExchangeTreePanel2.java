/*
 * Swing panel that browses Exchange servers in a tree table. The constructor creates the table,
 * attaches click and expansion handlers, then calls reloadTree. reloadTree fetches a MAPI backup
 * manager, builds a root holding one refreshed node per listed server, installs model and
 * renderer, sizes the columns and expands the first server. backupManager and rootNode are shared
 * panel state that each reload replaces. The static iconFor maps MAPI item classes to the icons
 * declared here.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ExchangeTreePanel2 extends TreeBrowserPanel {
	protected static final Locale locale = Locale.ENGLISH;
	protected TreeTable treeTable;
	/**
	 * Replaced by each successful reloadTree; stays null if the first reload fails to get a backup
	 * manager.
	 */
	protected RootNode rootNode = null;

	/**
	 * Null until reloadTree obtains a manager; createRootNode returns an empty root while it is
	 * null.
	 */
	protected MAPIExMessageBackupManager backupManager = null;

	/**
	 * A one-character string holding the control character U+001F; it is not final, so it can be
	 * reassigned.
	 */
	protected static String separator = new Character('\u001f').toString();
	protected static final Icon defaultIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_default.gif"));
	protected static final Icon serverIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_Server.gif"));
	protected static final Icon mailboxStoreIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_MailboxStore.gif"));
	protected static final Icon publicFolderStoreIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_PublicFolderStore.gif"));
	protected static final Icon mailboxIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_Mailbox.gif"));

	protected static final Icon calendarFolderIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fCalendar.gif"));
	protected static final Icon contactsFolderIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fContacts.gif"));
	protected static final Icon deletedItemsIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fDeletedItems.gif"));
	protected static final Icon draftsIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fDrafts.gif"));
	protected static final Icon inboxIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fInbox.gif"));
	protected static final Icon journalFolderIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fJournal.gif"));
	protected static final Icon junkEmailIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fJunkE-mail.gif"));
	protected static final Icon notesFolderIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fNotes.gif"));
	protected static final Icon outboxIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fOutbox.gif"));
	protected static final Icon sentItemsIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fSentItems.gif"));
	protected static final Icon tasksFolderIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_fTasks.gif"));

	protected static final Icon appointmentIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mAppointment.gif"));
	protected static final Icon contactIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mContact.gif"));
	/**
	 * Unlike the bundled images, this icon is whatever ndd.iconForFileName returns for a name
	 * ending in .eml, so mail items match that file type's icon.
	 */
	protected static final Icon emailFileIcon = ndd.iconForFileName("email.eml");
	protected static final Icon journalIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mJournal.gif"));
	protected static final Icon noteIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mNote.gif"));
	protected static final Icon postIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mPost.gif"));
	protected static final Icon taskIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mTask.gif"));
	protected static final Icon taskRequestIcon = new ImageIcon(ExchangeTreePanel2.class.getResource("/image/node_exm_mTaskRequest.gif"));

	protected static final Icon genericIcon = ndd.fileIcon;

	public ExchangeTreePanel2(BackupSet backupSet) {
		super(backupSet);

		scrollPane.getViewport().setBackground(Color.white);
		treeTable = new TreeTable();
		// treeTable must already exist here, because addMouseHandler adds its listener to it.
		addMouseHandler();
		treeTable.getTree().addTreeExpansionListener(new TreeExpansionHandler(this));
		// reloadTree runs last, after both handlers are attached, so the first model installed
		// already has them.
		reloadTree();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Function: void reloadTree()
	// Description: update the tree structure
	// ////////////////////////////////////////////////////////////////////////////
	protected final void reloadTree () {
		// If the manager cannot be obtained, the error message is shown in a dialog and the method
		// returns early. The previous tree, model and backupManager value stay as they were.
		try {
			backupManager = MAPIManagerFactory.getExchangeBackupManager();
		}
		catch (Exception e) {
			BackupManager.showDialog(this.getTopLevelAncestor(), e.getMessage());
			return;
		}

		// createRootNode reads backupManager, so it must run after the manager is fetched above.
		rootNode = createRootNode();

		// The model and renderer both hold a reference back to this panel.
		treeTable.setTreeModel(new MailTreeModel2(this, rootNode));
		treeTable.setTreeCellRenderer(new TreeNodeRenderer2(this));
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// Sets a minimum width of 200 for the tree column and 125 for each of columns 1 to 3. The
		// model must have at least four columns, or getColumn throws.
		treeTable.getColumnModel().getColumn(0).setMinWidth(200);
		treeTable.getColumnModel().getColumn(1).setMinWidth(125);
		treeTable.getColumnModel().getColumn(2).setMinWidth(125);
		treeTable.getColumnModel().getColumn(3).setMinWidth(125);

		setContent(treeTable);

		// Expansion runs after setTreeModel, so the path it expands belongs to the installed
		// model.
		expandFirstChild(rootNode);

		// The preferred width is set again only after the content is installed and the first node
		// expanded.
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
	}

	/**
	 * Lists the empty path on the backup manager and keeps only entries whose type is SERVER_TYPE.
	 * Each kept entry becomes a node with the server icon and its path as ID. A null manager gives
	 * an empty root. Any exception returns the root with only the servers added before it.
	 */
	protected final RootNode createRootNode() {
		MapiFolderNode rootNode = new MapiFolderNode(this);

		if (backupManager == null) {
			return rootNode;
		}

		try {
			Vector nodes = backupManager.list("");
			for (int i = 0; i < nodes.size(); i++) {
				MAPINodes$MAPINode node = (MAPINodes$MAPINode)nodes.elementAt(i);
				if ("SERVER_TYPE".equals(node.getType())) {
					String mapiID = node.getPath();
					MapiFolderNode newNode  = new MapiFolderNode(this, node, serverIcon, mapiID, (byte) 1, true, false, false);
					// Each server node is refreshed before it is attached; an exception here stops
					// the loop, and the remaining servers are left out.
					newNode.refresh();
					rootNode.add(newNode);
				}
			}

			return rootNode;
		}
		catch (Exception e) {
			return rootNode;
		}
	}

	/**
	 * Does not refresh just the given node: it fires a full data-change on the table model. It
	 * does nothing for a null node or for a model that is not a TreeTableModel.
	 */
	protected final void refreshNode(TreeNode node) {
		if (node == null) return;

		TableModel tm = treeTable.getModel();
		if (!(tm instanceof TreeTableModel)) return;
		((TreeTableModel)tm).fireTableDataChanged();
	}

	/**
	 * A null or empty item class always gives the generic file icon, whichever branch would apply.
	 */
	public static final Icon iconFor(boolean isMapiFolder, String itemClass, String fileName) {
		if ((itemClass == null) || "".equals(itemClass))
			return ndd.fileIcon;

		else if(isMapiFolder) {
			// Store and server types need an exact match; folder classes are matched by IPF prefix
			// in this order, and anything unmatched gets defaultIcon.
			if ("SERVER_TYPE".equals(itemClass)) return serverIcon;
			else if ("PRIVATE_STORE_TYPE".equals(itemClass)) return mailboxStoreIcon;
			else if ("PUBLIC_STORE_TYPE".equals(itemClass)) return publicFolderStoreIcon;
			else if ("USER_TYPE".equals(itemClass)) return mailboxIcon;
			else if (itemClass.startsWith("IPF.Appointment")) { return calendarFolderIcon; }
			else if (itemClass.startsWith("IPF.Contact")) { return contactsFolderIcon; }
			else if (itemClass.startsWith("IPF.DeletedItems")) { return deletedItemsIcon; }
			else if (itemClass.startsWith("IPF.Drafts")) { return draftsIcon; }
			else if (itemClass.startsWith("IPF.Inbox")) { return inboxIcon; }
			else if (itemClass.startsWith("IPF.Journal")) { return journalFolderIcon; }
			else if (itemClass.startsWith("IPF.JunkEmail")) { return junkEmailIcon; }
			else if (itemClass.startsWith("IPF.Outbox")) { return outboxIcon; }
			else if (itemClass.startsWith("IPF.SentItems")) { return sentItemsIcon; }
			else if (itemClass.startsWith("IPF.StickyNote")) { return notesFolderIcon; }
			else if (itemClass.startsWith("IPF.Task")) { return tasksFolderIcon; }
			else return defaultIcon;
		}
		else {
			// Item classes are matched by IPM prefix in order. IPM.TaskRequest is tested before
			// IPM.Task because a class such as IPM.TaskRequest.Accept also starts with IPM.Task.
			// For example, "IPM.Note.SMIME" gives emailFileIcon.
			if (itemClass.startsWith("IPM.Activity")) { return journalIcon; }
			else if (itemClass.startsWith("IPM.Appointment")) { return appointmentIcon; }
			else if (itemClass.startsWith("IPM.Contact")) { return contactIcon; }
			else if (itemClass.startsWith("IPM.Document")) {
				// Documents use the icon for their file name, falling back to the generic file
				// icon when the name is null or empty.
				if (fileName == null || "".equals(fileName))
					return ndd.fileIcon;
				else
					return ndd.iconForFileName(fileName);
			}
			else if (itemClass.startsWith("IPM.Note")) { return emailFileIcon; }
			else if (itemClass.startsWith("IPM.Schedule.Meeting.Request")) { return appointmentIcon; }
			else if (itemClass.startsWith("IPM.StickyNote")) { return noteIcon; }
			else if (itemClass.startsWith("IPM.Post")) { return postIcon; }
			else if (itemClass.startsWith("IPM.TaskRequest")) { return taskRequestIcon; }
			else if (itemClass.startsWith("IPM.Task")) { return taskIcon; }
			else return ndd.fileIcon;
		}
	}

	/**
	 * Does nothing; listeners are attached in the constructor and addMouseHandler instead.
	 */
	protected final void addListeners() {
	}

	protected final void addMouseHandler() {
		treeTable.addMouseListener(new TreeClickHandler(this));
	}

	/**
	 * Expands only the root's first child and does nothing for a null or childless root. The cast
	 * requires that child to be a RootNode.
	 */
	protected final void expandFirstChild(RootNode node) {
		if (node == null || node.getChildCount() <= 0) return;

		DefaultMutableTreeNode childNode = (RootNode)node.getFirstChild();
		treeTable.getTree().expandPath(new TreePath(childNode.getPath()));
	}

	/**
	 * Does nothing when the tree is null. Otherwise it disables the tree and shows the wait
	 * cursor; enableTree undoes both in the reverse order.
	 */
	protected final void disableTree() {
		if (treeTable.getTree() == null) return;

		treeTable.getTree().setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	protected final void enableTree() {
		if (treeTable.getTree() == null) return;

		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		treeTable.getTree().setEnabled(true);
	}
}
