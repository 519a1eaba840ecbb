/*
 * Swing file tree for Lotus Domino or Notes backup sets, built on FileSystemTree. The constructor
 * replaces the parent's expansion listener with TreeExpansionHandler4 and then builds the tree,
 * and refresh rebuilds it after the parent refresh. loadLotusTree picks a LotusBackupManager from
 * the application type setting and shows a root node for the application with a single
 * data-directory child.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusExpt$InvalidNotesIni;
import com.ixdaria.afc.lotus.LotusExpt$ResetEnv;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class LotusTree extends FileSystemTree {

	protected LotusBackupManager backupManager = null;
	protected String nodeName = "";
	protected String dbType = "";

	protected static final Icon dominoIcon = new ImageIcon(
			LotusTree.class.getResource("/image/Lotus-Domino.gif"));
	protected static final Icon notesIcon = new ImageIcon(
			LotusTree.class.getResource("/image/Lotus-Notes.gif"));
	protected static final Icon boxIcon = ndd.iconForFileName("f.box");
	protected static final Icon nsfIcon = ndd.iconForFileName("f.nsf");
	protected static final Icon ntfIcon = ndd.iconForFileName("f.ntf");

	public LotusTree(BackupSet backupSet) {
		super(backupSet);
		// The parent may already have registered a listener; it is removed so that only the
		// replacement handles expansion events.
		if (expansionListener != null) {
			tree.removeTreeExpansionListener(expansionListener);
		}
		expansionListener = new TreeExpansionHandler4(this);
		tree.addTreeExpansionListener(expansionListener);
		loadLotusTree();
	}

	protected final RootNode createRootNode() {
		return new FileNode(this);
	}

	public final void refresh() {
		super.refresh();
		loadLotusTree();
	}

	/**
	 * Overridden with an empty body, so calling it does nothing to this tree.
	 */
	public final void expandQuickFolders() {
	}

	protected final void loadLotusTree() {

		Icon icon = null;

		try {
			File backupRoot = BrandResources.getSession().getDataDirectory();
			// The application type must match one of these two strings exactly; any other value
			// leaves an empty panel and no tree.
			if ("Lotus Domino".equals(settings.getApplicationType())) {
				backupManager = LotusBackupManager.getDominoManager(settings.getDomainName(), backupRoot.getCanonicalPath());
				nodeName = "Data";
				dbType = LotusDominoBackup.dataPath;
				icon = dominoIcon;
			} else if ("Lotus Notes".equals(settings.getApplicationType())) {
				backupManager = LotusBackupManager.getNotesManager(settings.getDomainName(), backupRoot.getCanonicalPath());
				nodeName = "Data";
				dbType = LotusNotesBackup.notesDataDir;
				icon = notesIcon;
			} else {
				setContent(new JPanel());
				return;
			}
		} catch (LotusExpt$ResetEnv resetEnvExp) {
			BackupManager.showDialogOn(getTopLevelAncestor(), UIRes.messages.getMessage("LOTUS_SETTINGS_UPDATED_MSG"),
					1);
			return;
		} catch (LotusExpt$InvalidNotesIni invalidIniExp) {
			BackupManager.showDialogOn(getTopLevelAncestor(),
					UIRes.messages.formatMessage("LOTUS_INI_PATH_INVALID_ERRMSG", settings.getDomainName()),
					1);
			return;
		} catch (Exception e) {
			setContent(new JPanel());
			e.printStackTrace();
			BackupManager.showDialog(getTopLevelAncestor(), e.getMessage());
			return;
		}

		// create root - Lotus domino/notes
		LotusFile file = new LotusFile(settings.getApplicationType(), "$DIR", "", 0L, "");
		DefaultMutableTreeNode rootNode = new LotusFileNode(this, file, icon, settings.getApplicationType(),
				true, false, false);

		// display data directory
		file = new LotusFile("", "$DIR", "", 0L, backupManager.getDataDir());
		FileNode node = new LotusFileNode(this, file, TreeBrowserPanel.folderClosedIcon, nodeName, true, true, true);
		// Children of the data directory are loaded at once, before the model is installed.
		node.loadChildren();
		rootNode.add(node);
		tree.setModel(new DefaultTreeModel(rootNode));
		tree.setRootVisible(true);
		validate();
	}

}
