package unnamed;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * The backup tab: the tree of the profile and its backup sets on the left; on the right the panel
 * of the node selected in it (the profile when the root is), over the log of the selected set's
 * backups. The tree hands each selected node to fireEvent, which tells the view listener.
 */
public class MainPanel extends JPanel implements EventSource
{
	protected TaskEventListener viewListener = new TaskEventForwarder(this);

	protected BackupSetTreePanel2 treePanel;
	protected JPanel detailPanel = new JPanel(new BorderLayout());
	protected JSplitPane rightPane = new SplitPaneWithRatio(JSplitPane.VERTICAL_SPLIT, 0.8);
	protected JSplitPane splitPane = new SplitPaneWithRatio(JSplitPane.HORIZONTAL_SPLIT, 0.3);

	/**
	 * The log of each set's backups, by set ID, made when first asked for.
	 */
	protected Hashtable logTables = new Hashtable();

	protected boolean welcomeShown = false;

	public MainPanel()
	{
		super(new BorderLayout());
		setBorder(new EmptyBorder(2, 2, 2, 2));
		rightPane.setTopComponent(detailPanel);
		rightPane.setBottomComponent(null);
		splitPane.setRightComponent(rightPane);
		add(splitPane, BorderLayout.CENTER);
		// The profile view goes in before the tree is built, so the detail area has content from
		// the start.
		showWelcome();
		treePanel = new BackupSetTreePanel2(this);
		splitPane.setLeftComponent(treePanel);
		// The tree side starts 220 pixels wide.
		splitPane.setDividerLocation(220);
	}

	/**
	 * A node selected in the tree: the view of its type, for its set.
	 */
	public final void fireEvent(Object source)
	{
		// Anything but a tree node is ignored.
		if (!(source instanceof BackupTreeNode))
			return;
		BackupTreeNode node = (BackupTreeNode) source;
		FileEvent e = new FileEvent(this, node.getDisplayName());
		// Each node type code maps to one listener call, and the event carries the node's display
		// name. A type not listed does nothing.
		switch (node.getType())
		{
		case 0: viewListener.onReset(e); break;
		case 100: viewListener.onAddDatabase(e); break;
		case 200: viewListener.onRemoveDatabase(e); break;
		case 300: viewListener.onSetHost(e); break;
		case 400: viewListener.onSetPort(e); break;
		case 500: viewListener.onSetUser(e); break;
		case 600: viewListener.onSetPassword(e); break;
		case 601: viewListener.onSetOptions(e); break;
		case 602: viewListener.onSetCharset(e); break;
		case 603: viewListener.onSetTimeout(e); break;
		case 604: viewListener.onSetBinlog(e); break;
		case 605: viewListener.onSetSchema(e); break;
		}
	}

	public final boolean isWelcomeShown()
	{
		return welcomeShown;
	}

	/**
	 * Selects the source node of the set.
	 */
	public final void setSidebarPath(String backupSetId)
	{
		treePanel.selectSourceNode(backupSetId);
	}

	/**
	 * The log of the set's backups, which a backup started from here writes to.
	 */
	public final ButtonActionHandler getLogTable(String backupSetId)
	{
		// One log per set ID for the panel's whole life, so going back to a set shows the lines
		// already written.
		ButtonActionHandler log = (ButtonActionHandler) logTables.get(backupSetId);
		if (log == null)
		{
			log = new ButtonActionHandler();
			logTables.put(backupSetId, log);
		}
		return log;
	}

	/**
	 * The profile, with no set's log under it.
	 */
	public final void showWelcome()
	{
		showView(new ProfilePanel(), null);
		welcomeShown = true;
	}

	public final void showSetupView(String id) { showView(new tu(getBackupSet(id)), id); }

	public final void showConnectionView(String id) { showView(new SourceTreeTopPanel(getBackupSet(id)), id); }

	public final void showOptionsView(String id) { showView(new OptionsPanel(getBackupSet(id)), id); }

	public final void showScheduleView(String id) { showView(new SchedulePanel(getBackupSet(id)), id); }

	public final void showReportView(String id) { showView(new CommandToolPanel(getBackupSet(id)), id); }

	public final void showRestoreView(String id) { showView(new RestorePanel(getBackupSet(id)), id); }

	public final void showBackupView(String id) { showView(new BackupPanel(getBackupSet(id)), id); }

	public final void showExportView(String id) { showView(new LocalCopyPanel(getBackupSet(id)), id); }

	public final void showImportView(String id) { showView(new ImportPanel(getBackupSet(id)), id); }

	public final void showSqlView(String id) { showView(new SqlPanel(getBackupSet(id)), id); }

	public final void showLogView(String id) { showView(new RetentionPanel2(getBackupSet(id)), id); }

	protected final BackupSet getBackupSet(String id)
	{
		return BackupSetUtil.getBackupSetById(id);
	}

	/**
	 * Puts view in the detail area, and under it the log of the set backupSetId (none for null).
	 */
	protected final void showView(JComponent view, String backupSetId)
	{
		// Cleared here so isWelcomeShown is true only while the profile view is up.
		welcomeShown = false;
		detailPanel.removeAll();
		detailPanel.add(view, BorderLayout.CENTER);
		UiHelper.applyDefaults(view);
		// The log keeps the height it was given; one shown where there was none takes the lower fifth.
		int divider = rightPane.getBottomComponent() == null ? -1 : rightPane.getDividerLocation();
		rightPane.setBottomComponent(backupSetId == null ? null : getLogTable(backupSetId));
		// A saved location of 0 counts as none, so a log dragged fully closed gets the lower fifth
		// again. With no set (null), the divider is left alone.
		if (divider > 0)
			rightPane.setDividerLocation(divider);
		else if (backupSetId != null)
			rightPane.setDividerLocation(0.8);
		// Components were removed and added after display, so layout and painting must be redone.
		detailPanel.revalidate();
		detailPanel.repaint();
	}
}
