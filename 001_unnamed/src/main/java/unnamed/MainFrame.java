/*
 * Builds and runs the main Swing window of a backup console: a tab pane holding backup, restore
 * and log panels, plus a menu bar and a tool bar. Entries are added, disabled or left out
 * according to the session's restrictions and the platform flags in AppConfig. Menus listed per
 * backup set are rebuilt each time they open. Their action commands are a label prefix plus a
 * backup set id, which handleMenuAction strips off before routing the request to BackupManager.
 * showMainWindow keeps a single instance in BrandResources.instance and must run initPanels before
 * anything reads the tab panels. A BackupWorker is created and started with the frame and shut
 * down by confirmExit.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;

/**
 * Besides its JFrame role, the frame exposes windowClosing, menuSelected, handleMenuAction,
 * handleToolBarAction, tabChanged and tabFocusGained as ordinary public methods. The listener
 * objects created in the fields and in initFrame are each built with a reference to this frame.
 */
public class MainFrame extends JFrame
{
	/**
	 * Key value for quota text value in informaion panel
	 */
	protected static String quotaKey = "sysval1";

	/**
	 * Key value for last backup text value in information panel
	 */
	protected static String lastBackupKey = "sysval2";	
	
	
	
	/**
	 * Listener for tool bar actions.
	 */
	ButtonActionForwarder toolBarListener = new ButtonActionForwarder(this);

	/**
	 * Handler for MenuEvents 
	 */
	MenuHandler menuListener = new MenuHandler(this);

	/**
	 * Listener for menu actions.
	 */
	MenuActionListener actionListener = new MenuActionListener(this);
	
	/**
	 * Filled lazily by the first icon initializer below. Static fields initialize in textual
	 * order, so the first expression calls classForName and every later one reuses the cached
	 * Class. A failed lookup surfaces as NoClassDefFoundError from classForName.
	 */
	static Class cachedClass;
	
	/**
	 * Icons used in menu items and toolbar buttons.
	 */
	static final ImageIcon newBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdNewBSet.gif"));
	/**
	 * Each icon path starts with a slash, so getResource resolves it from the classpath root
	 * rather than from this class's package.
	 */
	static final ImageIcon deleteBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdDeleteSet.gif"));	
	static final ImageIcon saveIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdSave.gif"));
	static final ImageIcon exitIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdExit.gif"));
	static final ImageIcon fileBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_File.gif"));
	static final ImageIcon dominoBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_LDomino.gif"));
	static final ImageIcon notesBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_LNotes.gif"));
	static final ImageIcon exchangeBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_MSExchange.gif"));
	static final ImageIcon exMailBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/node_BSet_MSExMail.gif"));
	static final ImageIcon mssqlBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_MSSQL.gif"));
	static final ImageIcon mysqlBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_MySQL.gif"));	
	static final ImageIcon oracleBsetIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_Oracle.gif"));
	static final ImageIcon sysStateIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeBSet_SysState.gif"));
	static final ImageIcon selectBsrcIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdSelectBSrc.gif"));
	static final ImageIcon nodeSourceIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeSource.gif"));
	static final ImageIcon lotusSourceIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeSource-Lotus.gif"));
	static final ImageIcon exchangeSourceIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeSource-MSExchange.gif"));
	/**
	 * Loads the same image file as exchangeSourceIcon, but as a separate ImageIcon instance;
	 * dbSourceAltIcon below likewise repeats dbSourceIcon.
	 */
	static final ImageIcon exchangeSourceAltIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeSource-MSExchange.gif"));
	static final ImageIcon dbSourceIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeDBSource.gif"));
	static final ImageIcon dbSourceAltIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeDBSource.gif"));
	static final ImageIcon tablespaceIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/tablespace.gif"));
	static final ImageIcon exSsIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/node_ex_ss.gif"));
	static final ImageIcon startBackupIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdStartBackup.gif"));
	static final ImageIcon stopIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdStop.gif"));
	static final ImageIcon selectRsrcIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdSelectRSrc.gif"));
	static final ImageIcon unzipIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdUnzip.gif"));
	static final ImageIcon decryptIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdDecrypt.gif"));	
	static final ImageIcon profileIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/nodeProfile.gif"));
	static final ImageIcon backupIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/ctrlBackup.gif"));
	static final ImageIcon restoreIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/ctrlRestore.gif"));
	static final ImageIcon logIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/ctrlLog.gif"));
	static final ImageIcon helpIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdHelp.gif"));
	static final ImageIcon aboutIcon = new ImageIcon((cachedClass == null ? (cachedClass = classForName("unnamed.MainFrame")) : cachedClass).getResource("/image/cmdAbout.gif"));

	
	/**
	 * Texts for start, stop, save, and restore actions used in menu items and tool bar buttons.
	 */
	static String saveLabel         = UIRes.U.getString("C_SAVE");
	/**
	 * These labels also act as action commands. A JMenuItem's default action command is its text,
	 * so handleMenuAction compares commands against these same strings. The start and stop labels
	 * also prefix the per-set commands built in menuSelected.
	 */
	static String startBackupLabel  = UIRes.U.getString("C_BACKUP_START");
	static String stopBackupLabel   = UIRes.U.getString("C_BACKUP_STOP");
	static String restoreFilesLabel = UIRes.U.getString("RESTORE_FILES");

	/**
	 * Panels for the tabs. 
	 */
	JPanel backupPanel  = new JPanel();
	/**
	 * The restore and log panels are always created and filled by initPanels, even when initTabs
	 * leaves them out of the tab pane.
	 */
	JPanel restorePanel = new JPanel();
	JPanel logPanel     = new JPanel();

	JLabel welcomeLabel = new JLabel();

	/**
	 * Tabbed pane for the main perspectives
	 */
	JTabbedPane  tabs       = new JTabbedPane();
	/**
	 * Content pane layout: tabs in the center, the info panel in the south, the tool bar block in
	 * the north.
	 */
	BorderLayout mainLayout = new BorderLayout();

	/**
	 * Menu bar.
	 */
	JMenuBar  menuBar  = new JMenuBar();

	/**
	 * Menus and items start with no listeners or icons. initMenus attaches both only to entries
	 * the restrictions allow, so an entry that is left out never reaches handleMenuAction.
	 */
	JMenu     bsetMenu  = new JMenu(UIRes.U.getString("C_BSET"));
	JMenu     newMenu   = new JMenu(UIRes.U.getString("C_NEW"));
	JMenuItem newBsetItem = new JMenuItem(UIRes.U.getString("C_NEW_BSET"));
	JMenuItem sysStateItem = new JMenuItem(UIRes.U.getString("BSET_SYS_STATE"));
	JMenuItem lotusBsetItem = new JMenuItem(UIRes.U.getString("C_NEW_LOTUSBSET"));
	JMenuItem exchangeBsetItem = new JMenuItem(UIRes.U.getString("C_NEW_EXCHANGEBSET"));
	JMenuItem mapiBsetItem = new JMenuItem(UIRes.U.getString("MSEXMAPIMAIL_BSET"));
	JMenuItem sqlBsetItem = new JMenuItem(UIRes.U.getString("C_NEW_SQLBSET"));
	/**
	 * This label is built from two nested formats. handleMenuAction rebuilds the identical string
	 * to recognise the command, so both places must change together.
	 */
	JMenuItem mysqlBsetItem = new JMenuItem(UIRes.U.format("NOUN_BSET", UIRes.U.format("SPACE_B", "MySQL")));
	JMenuItem oracleBsetItem = new JMenuItem(UIRes.U.getString("C_NEW_ORACLEBSET"));
	/**
	 * The delete menu has no fixed items; menuSelected refills it with one item per backup set
	 * each time it opens.
	 */
	JMenu     deleteBsetMenu = new JMenu(UIRes.U.getString("B_DEL"));
	JMenuItem saveItem   = new JMenuItem(saveLabel);
	JMenuItem exitItem   = new JMenuItem(UIRes.U.getString("C_EXIT"));
	
	JMenu     backupMenu        = new JMenu(UIRes.U.getString("C_BACKUP"));
	/**
	 * As with the delete menu, the select, start and stop backup menus are JMenus whose items are
	 * generated in menuSelected from the current backup set list.
	 */
	JMenu     selectBsrcMenu      = new JMenu(UIRes.U.getString("C_BSRC_SELECT"));
	JMenu     startBackupMenu   = new JMenu(startBackupLabel);
	JMenu     stopBackupMenu    = new JMenu(stopBackupLabel);
	
	JMenu     restoreMenu       = new JMenu(UIRes.U.getString("C_RESTORE"));
	JMenu     selectRsrcMenu      = new JMenu(UIRes.U.getString("C_RSRC_SELECT"));
	/**
	 * menuSelected enables this item only while the restore panel has a selected node.
	 */
	JMenuItem restoreFilesItem  = new JMenuItem(restoreFilesLabel);
	
	JMenu     toolsMenu    = new JMenu(UIRes.U.getString("MI_TOOLS"));
	JMenuItem unzipItem   = new JMenuItem(UIRes.U.getString("UNZIPLC"));
	JMenuItem decryptItem  = new JMenuItem(UIRes.U.getString("DECRYP_WIZARD"));	
	
	JMenu     viewMenu    = new JMenu(UIRes.U.getString("C_VIEW"));
	JMenuItem profileItem = new JMenuItem(UIRes.U.getString("C_PROFILE"));
	JMenuItem backupItem  = new JMenuItem(UIRes.U.getString("C_BACKUP"));
	JMenuItem restoreItem = new JMenuItem(UIRes.U.getString("C_RESTORE"));
	JMenuItem logItem     = new JMenuItem(UIRes.U.getString("C_LOG"));
	
	JMenu     helpMenu        = new JMenu(UIRes.U.getString("HELP"));
	JMenuItem helpTopicsItem  = new JMenuItem(UIRes.U.getString("HELP_TOPICS"));
	JMenuItem aboutItem     = new JMenuItem(UIRes.U.getString("ABOUT"));

	/**
	 * Tool bar.
	 */
	JToolBar toolBar              = new JToolBar();
	/**
	 * Tool bar buttons get their texts in initToolBar from the same label strings the menus use.
	 */
	FlatIconButton saveButton     = new FlatIconButton(saveIcon);
	JSeparator  toolBarSeparator  = new JSeparator(JSeparator.VERTICAL);
	/**
	 * On the restore tab, tabChanged relabels this button with restoreFilesLabel.
	 * handleToolBarAction decides what it does from the selected tab, not from its text.
	 */
	FlatIconButton startBackupButton     = new FlatIconButton(startBackupIcon);
	FlatIconButton stopBackupButton   = new FlatIconButton(stopIcon);
	
	/**
	 * Hidden and shown together with the start and stop buttons in tabChanged.
	 */
	JSeparator  buttonSeparator   = new JSeparator(JSeparator.VERTICAL);
	JSeparator  topSeparator      = new JSeparator(JSeparator.HORIZONTAL);
	JSeparator  bottomSeparator   = new JSeparator(JSeparator.HORIZONTAL);
	
	JPanel       northPanel      = new JPanel();
	BorderLayout northLayout     = new BorderLayout();
	JPanel       toolBarPanel    = new JPanel();
	FlowLayout   toolBarFlowLayout = new FlowLayout();

	/**
	 * Layout managers for panels.
	 */
	BorderLayout backupLayout  = new BorderLayout();
	BorderLayout restoreLayout = new BorderLayout();
	BorderLayout logLayout     = new BorderLayout();

	/**
	 * Panel and layout manager for southern region.
	 */
	JPanel        southPanel = new JPanel();
	/**
	 * Status view addressed by the string keys quotaKey and lastBackupKey. createInfoPanel
	 * registers both before refreshInfoPanel writes their text.
	 */
	StatusPanel   infoPanelView =new StatusPanel();
	BorderLayout  southLayout = new BorderLayout();
	
	/**
	 * Help files found in the bin directory.
	 */
	File[] binFiles = null;
	
	
	/**
	 * Starts empty and receives the welcome message in createInfoPanel. It is read and written
	 * only through the synchronized accessors.
	 */
	String statusText = "";
	
	
	/**
	 * Created and started by the constructor. It stays null if construction fails earlier, which
	 * is why confirmExit checks it before calling shutdown.
	 */
	BackupWorker backupWorker = null;
	
	






	/**
	 * Main frame constructor. 
	 *
	 */
	public MainFrame()
	{
		super();
		try
		{
			// initFrame installs the menu bar, layouts and listeners before initTabs and initMenus
			// fill them. Any exception along the way is only printed, leaving a partly built frame
			// and possibly no backup worker.
			initFrame();
			initTabs();
			initMenus();
			initToolBar();
			// Runs after initFrame, so this branded title replaces the one set there.
			setTitle(BrandResources.getTitle(true));			
			backupWorker = new BackupWorker(this);
			backupWorker.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Initialize the frame and its icons.
	 * 
	 */
	private final void initFrame()
	{
		// With DO_NOTHING_ON_CLOSE the close button alone does nothing. The window listener added
		// below is the only reaction to a close request, which lets confirmExit cancel it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(BrandResources.getLogo(true));
		setJMenuBar(menuBar);
		setTitle("Sample Vault Console");
		addWindowListener(new WindowCloseAdapter7(this));
		getContentPane().setLayout(mainLayout);
		setSize(800, 600);
		tabs.setTabPlacement(JTabbedPane.BOTTOM);
		// With request focus disabled, clicking a tab does not pull focus onto the tab strip. The
		// focus listener then passes focus on to the tab's content, as tabFocusGained does.
		tabs.setRequestFocusEnabled(false);
		tabs.addFocusListener(new FocusGainedAdapter(this));
		tabs.addChangeListener(new ChangeHandler(this));
		backupPanel.setLayout(backupLayout);
		restorePanel.setLayout(restoreLayout);
		logPanel.setLayout(logLayout);
		southPanel.setLayout(southLayout);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(northPanel, BorderLayout.NORTH);
	}


	/**
	 * Initialize the tabs.
	 * 
	 */
	private final void initTabs()
	{
		// The backup tab is always present, while restore and log depend on restrictions. Tab
		// positions therefore vary, and the rest of the class compares panels by identity instead
		// of by tab index.
		BsetRestrictions restrictions = BrandResources.getSession().getRestrictions();
		tabs.addTab(UIRes.U.getString("C_BACKUP"),backupIcon, backupPanel);
		if (!restrictions.isRestoreDisabled())
		{
			tabs.addTab(UIRes.U.getString("C_RESTORE"),
			  restoreIcon, restorePanel);
		}
		if (!restrictions.isLogDisabled())
		{
			tabs.addTab(UIRes.U.getString("C_LOG"),
			  logIcon, logPanel);
		}
	}


	/**
	 * Initialize menus.
	 * 
	 */
	private final void initMenus()
	{
		// Each entry gets its listener and icon only when allowed. The order in which items are
		// added is the order shown to the user.
		BsetRestrictions restrictions = BrandResources.getSession().getRestrictions();
		menuBar.setBorderPainted(false);

		bsetMenu.addMenuListener(menuListener);
		menuBar.add(bsetMenu);
		// The New submenu appears only if at least one backup set type is allowed. Within it, each
		// type is added only when its own restriction allows it.
		if (!restrictions.isNewFileBsetDisabled() ||
			!restrictions.isNewSystemStateBsetDisabled() ||
			!restrictions.isNewLotusBsetDisabled() ||
			!restrictions.isNewExchangeBsetDisabled() ||
			!restrictions.isNewExchangeMailBsetDisabled() ||
			!restrictions.isNewMssqlBsetDisabled() ||
			!restrictions.isNewMysqlBsetDisabled() ||
			!restrictions.isNewOracleBsetDisabled())
		{
			newMenu.setIcon(newBsetIcon);
			bsetMenu.add(newMenu);
			if (!restrictions.isNewFileBsetDisabled())
			{
				newBsetItem.addActionListener(actionListener);
				newBsetItem.setIcon(fileBsetIcon);
				newMenu.add(newBsetItem);
			}
			if (!restrictions.isNewSystemStateBsetDisabled())
			{
				sysStateItem.addActionListener(actionListener);
				sysStateItem.setIcon(sysStateIcon);
				// System state sets are offered only on Windows. On other platforms the item is
				// still listed but disabled.
				if (!AppConfig.isWindows)
				{
					sysStateItem.setEnabled(false);
				}
				newMenu.add(sysStateItem);
			}
			if (!restrictions.isNewLotusBsetDisabled())
			{
				lotusBsetItem.addActionListener(actionListener);
				lotusBsetItem.setIcon(dominoBsetIcon);
				// Lotus sets are enabled on Windows or Unix and disabled on any other platform.
				if (!AppConfig.isWindows &&
					!AppConfig.isUnix)
				{
					lotusBsetItem.setEnabled(false);
				}
				newMenu.add(lotusBsetItem);
			}
			if (!restrictions.isNewExchangeBsetDisabled())
			{
				exchangeBsetItem.addActionListener(actionListener);
				exchangeBsetItem.setIcon(exchangeBsetIcon);
				if (!AppConfig.isWindows)
				{
					exchangeBsetItem.setEnabled(false);
				}
				newMenu.add(exchangeBsetItem);
			}
			if (!restrictions.isNewExchangeMailBsetDisabled())
			{
				mapiBsetItem.addActionListener(actionListener);
				mapiBsetItem.setIcon(exMailBsetIcon);
				if (!AppConfig.isWindows)
				{
					mapiBsetItem.setEnabled(false);
				}
				newMenu.add(mapiBsetItem);
			}
			if (!restrictions.isNewMssqlBsetDisabled())
			{
				sqlBsetItem.addActionListener(actionListener);
				sqlBsetItem.setIcon(mssqlBsetIcon);
				if (!AppConfig.isWindows)
				{
					sqlBsetItem.setEnabled(false);
				}
				newMenu.add(sqlBsetItem);
			}
			if (!restrictions.isNewMysqlBsetDisabled())
			{
				mysqlBsetItem.addActionListener(actionListener);
				mysqlBsetItem.setIcon(mysqlBsetIcon);
				newMenu.add(mysqlBsetItem);
			}
			if (!restrictions.isNewOracleBsetDisabled())
			{
				oracleBsetItem.addActionListener(actionListener);
				oracleBsetItem.setIcon(oracleBsetIcon);
				newMenu.add(oracleBsetItem);
			}
		}
		if (!restrictions.isDeleteBsetDisabled())
		{
			deleteBsetMenu.addMenuListener(menuListener);
			deleteBsetMenu.setIcon(deleteBsetIcon);
			bsetMenu.add(deleteBsetMenu);
		}
		// Adds the separator only if a New or Delete submenu was added above, so Save never sits
		// under a leading separator.
		if (bsetMenu.getMenuComponentCount() > 0)
		{
			bsetMenu.addSeparator();
		}
		saveItem.addActionListener(actionListener);
		saveItem.setIcon(saveIcon);
		bsetMenu.add(saveItem);
		bsetMenu.addSeparator();
		exitItem.addActionListener(actionListener);
		exitItem.setIcon(exitIcon);
		bsetMenu.add(exitItem);
		
		
		// The Backup menu exists when either selecting sources or running backups is allowed.
		if ((!restrictions.isSelectBackupSourceDisabled()) || (!restrictions.isRunBackupDisabled())) {
			backupMenu.addMenuListener(menuListener);
			menuBar.add(backupMenu);
			if (!restrictions.isSelectBackupSourceDisabled())
			{
				selectBsrcMenu.addMenuListener(menuListener);
				selectBsrcMenu.setIcon(selectBsrcIcon);
				backupMenu.add(selectBsrcMenu);
			}
			// Example: if selecting sources is disabled but running is allowed, the count is 0 and
			// no separator is added. If both are allowed, the separator splits the select submenu
			// from start and stop.
			if ((backupMenu.getMenuComponentCount() > 0) && (!restrictions.isRunBackupDisabled()))
			{
				backupMenu.addSeparator();
			}
			if (!restrictions.isRunBackupDisabled())
			{
				startBackupMenu.addMenuListener(menuListener);
				startBackupMenu.setIcon(startBackupIcon);
				backupMenu.add(startBackupMenu);
				stopBackupMenu.addMenuListener(menuListener);
				stopBackupMenu.setIcon(stopIcon);
				backupMenu.add(stopBackupMenu);
			}
		}
		
		
		// The restore menu always holds the source selection submenu. The Restore Files item,
		// which reuses startBackupIcon, follows a separator only when restoring files is allowed.
		if (!restrictions.isRestoreDisabled())
		{
			restoreMenu.addMenuListener(menuListener);
			menuBar.add(restoreMenu);
			selectRsrcMenu.addMenuListener(menuListener);
			selectRsrcMenu.setIcon(selectRsrcIcon);
			restoreMenu.add(selectRsrcMenu);
			if (!restrictions.isRestoreFilesDisabled())
			{
				restoreMenu.addSeparator();
				restoreFilesItem.addActionListener(actionListener);
				restoreFilesItem.setIcon(startBackupIcon);
				restoreMenu.add(restoreFilesItem);
			}
		}
		// The Tools menu is added only when at least one of unzip or decrypt is allowed, so it
		// never appears empty.
		if ((!restrictions.isUnzipDisabled()) || (!restrictions.isDecryptDisabled()))
		{
			menuBar.add(toolsMenu);
			if (!restrictions.isUnzipDisabled())
			{
				unzipItem.addActionListener(actionListener);
				unzipItem.setIcon(unzipIcon);
				toolsMenu.add(unzipItem);
			}
			if (!restrictions.isDecryptDisabled())
			{
				decryptItem.addActionListener(actionListener);
				decryptItem.setIcon(decryptIcon);
				toolsMenu.add(decryptItem);
			}
		}
		// The View menu is always added, with Profile and Backup always present. Restore and Log
		// appear only alongside their tabs.
		viewMenu.addMenuListener(menuListener);
		menuBar.add(viewMenu);

		profileItem.addActionListener(actionListener);
		profileItem.setIcon(profileIcon);
		viewMenu.add(profileItem);
		viewMenu.addSeparator();
		backupItem.addActionListener(actionListener);
		backupItem.setIcon(backupIcon);
		viewMenu.add(backupItem);

		if (!restrictions.isRestoreDisabled())
		{
			restoreItem.addActionListener(actionListener);
			restoreItem.setIcon(restoreIcon);
			viewMenu.add(restoreItem);
		}

		if (!restrictions.isLogDisabled())
		{
			logItem.addActionListener(actionListener);
			logItem.setIcon(logIcon);
			viewMenu.add(logItem);
		}
		// About is never offered on Mac. Example: on a Mac with help disabled the whole Help menu
		// is left out; elsewhere an allowed About alone still creates it.
		if ((!restrictions.isHelpDisabled()) || ((!AppConfig.isMac) && (!restrictions.isAboutDisabled())))
		{
			menuBar.add(helpMenu);

			if (!restrictions.isHelpDisabled())
			{
				helpTopicsItem.addActionListener(actionListener);
				helpTopicsItem.setIcon(helpIcon);
				helpMenu.add(helpTopicsItem);
			}

			// The separator is added only when Help Topics is already present and About will
			// follow it.
			if ((helpMenu.getMenuComponentCount() > 0) && (!AppConfig.isMac) &&
			  (!restrictions.isAboutDisabled()))
			{
				helpMenu.addSeparator();
			}

			if ((!AppConfig.isMac) && (!restrictions.isAboutDisabled()))
			{
				aboutItem.addActionListener(actionListener);
				aboutItem.setIcon(aboutIcon);
				helpMenu.add(aboutItem);
			}
		}
	}


	/**
	 * Initialize the tool bar.
	 * 
	 */
	private final void initToolBar()
	{
		// Flow layout aligned left with a 2 pixel gap between items and none above or below.
		toolBarPanel.setLayout(toolBarFlowLayout);
		toolBarFlowLayout.setAlignment(FlowLayout.LEFT);
		toolBarFlowLayout.setHgap(2);
		toolBarFlowLayout.setVgap(0);

		
		saveButton.setText(saveLabel);
		saveButton.addActionListener(toolBarListener);
		
		startBackupButton.setText(startBackupLabel);
		startBackupButton.addActionListener(toolBarListener);
		
		stopBackupButton.setText(stopBackupLabel);
		stopBackupButton.addActionListener(toolBarListener);

		getContentPane().add(northPanel, BorderLayout.NORTH);
		toolBarPanel.add(toolBar);
		toolBar.setDoubleBuffered(true);
		toolBar.setBorderPainted(false);
		toolBar.setFloatable(false);
		northPanel.setLayout(northLayout);
		// Tool bar order is save, separator, start, stop, separator. tabChanged later hides the
		// last three on tabs where they do not apply.
		toolBar.add(saveButton);
		toolBar.add(toolBarSeparator);
		toolBar.add(startBackupButton);
		toolBar.add(stopBackupButton);
		toolBar.add(buttonSeparator);
		// The tool bar sits between two horizontal separators inside the north panel.
		northPanel.add(toolBarPanel, BorderLayout.CENTER);
		northPanel.add(bottomSeparator, BorderLayout.SOUTH);
		northPanel.add(topSeparator, BorderLayout.NORTH);
	}
	
	
	/**
	 * Must run after the constructor and before any getter reads child 0 of the backup, restore or
	 * log panel; showMainWindow calls it right after construction.
	 */
	private final void initPanels() {
		backupPanel.add(new MainPanel(), BorderLayout.CENTER);
		restorePanel.add(new TreeAndDetailPanel(), BorderLayout.CENTER);
		logPanel.add(new LogViewPanel(), BorderLayout.CENTER);
		southPanel.add(createInfoPanel(), BorderLayout.CENTER);
		
		// Runs after createInfoPanel has registered the quota and last backup keys that
		// refreshInfoPanel writes to.
		refreshInfoPanel();		
		UiHelper.applyDefaults(this);
		
		// These fonts are assigned after applyDefaults, so they are the last values set on each
		// menu entry here.
		newMenu.setFont(LookAndFeelSetup.defaultFont);
		
		newBsetItem.setFont(LookAndFeelSetup.defaultFont);
		
		sysStateItem.setFont(LookAndFeelSetup.defaultFont);			
		
		lotusBsetItem.setFont(LookAndFeelSetup.defaultFont);

		
		exchangeBsetItem.setFont(LookAndFeelSetup.defaultFont);
		
		mapiBsetItem.setFont(LookAndFeelSetup.defaultFont);

		sqlBsetItem.setFont(LookAndFeelSetup.defaultFont);

		
		mysqlBsetItem.setFont(LookAndFeelSetup.defaultFont);
		
		oracleBsetItem.setFont(LookAndFeelSetup.defaultFont);

		
		deleteBsetMenu.setFont(LookAndFeelSetup.defaultFont);
		
		saveItem.setFont(LookAndFeelSetup.defaultFont);
		
		exitItem.setFont(LookAndFeelSetup.defaultFont);
		

		selectBsrcMenu.setFont(LookAndFeelSetup.defaultFont);
		
		startBackupMenu.setFont(LookAndFeelSetup.defaultFont);
		
		stopBackupMenu.setFont(LookAndFeelSetup.defaultFont);
		

		selectRsrcMenu.setFont(LookAndFeelSetup.defaultFont);
		
		restoreFilesItem.setFont(LookAndFeelSetup.defaultFont);
		
		unzipItem.setFont(LookAndFeelSetup.defaultFont);

		decryptItem.setFont(LookAndFeelSetup.defaultFont);
		

		profileItem.setFont(LookAndFeelSetup.defaultFont);
		
		backupItem.setFont(LookAndFeelSetup.defaultFont);
		
		restoreItem.setFont(LookAndFeelSetup.defaultFont);
		
		logItem.setFont(LookAndFeelSetup.defaultFont);
		

		helpTopicsItem.setFont(LookAndFeelSetup.defaultFont);
		
		aboutItem.setFont(LookAndFeelSetup.defaultFont);

		// listFiles returns null when the bin directory is missing or cannot be read. The result
		// is kept for openHelp.
		binFiles = new File(BrandResources.getSession().getHomeDir(), "bin").listFiles(new
		  BinFileFilter(this));
		// Help Topics is enabled only on Windows or Mac, and only when at least one matching file
		// was found.
		if ((((AppConfig.isWindows) || (AppConfig.isMac))) &&
		  (binFiles != null) && (binFiles.length > 0))
		{
			helpTopicsItem.setEnabled(true);
		}
		else
		{
			helpTopicsItem.setEnabled(false);
		}
	}


	/**
	 * Create the information panel located in the southern region.
	 * 
	 * @return the information panel
	 */
	private final Component createInfoPanel()
	{
		// Sets the welcome status text and registers both label keys with empty text, so a later
		// refresh only updates existing labels.
		setStatusText(UIRes.U.format("INFMSG_WELCOME",
		  BrandResources.getTitle()));
		infoPanelView.setBorder(new EmptyBorder(2, 0, 0, 0));
		infoPanelView.putLabel(quotaKey, "");
		infoPanelView.putLabel(lastBackupKey, "");
		return infoPanelView;
	}


	/**
	 *  Update the value of local used quota and latest backup time. A reference
	 * to the current profile is used as source for these values.
	 * 
	 */
	public final void refreshInfoPanel()
	{
		if (infoPanelView == null)
		{
			return;
		}
		// Returns with the labels unchanged when the session has no profile; on the first call
		// that leaves them empty.
		Profile profile = BrandResources.getSession().getProfile();
		if (profile == null)
		{
			return;
		}
		long version = profile.getVersion();
		// Example: with version 1000, start time 200 and end time 300 the first value is 500. The
		// quota text becomes the formatted 500, then " / ", then the formatted 1000.
		long freeSpace = version - profile.getStartTime() - profile.getEndTime();
		String usage = new StringBuffer().append(ByteUtils.formatSizeAuto(freeSpace)).
		  append(" / ").append(ByteUtils.formatSizeAuto(version)).toString();
		infoPanelView.setLabelText(quotaKey,
		  UIRes.U.format("V_QUOTA", usage));
		String lastBackup;
		// A time at or before the epoch is shown as " - " instead of a date.
		if (profile.getExpiryDate().getTime() <= 0L)
		{
			lastBackup = " - ";
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(profile.getExpiryDate());
			// Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
			// MINUTE. MONTH counts from zero, hence the +1. Example: month index 0, hour 9 and
			// minute 30 give "01", "09" and "30" in a "year-MM-DD HH:MM" text.
			lastBackup = new StringBuffer().append(calendar.get(1)).append("-").
			  append(padTwoDigits(calendar.get(2) + 1)).append("-").
			  append(padTwoDigits(calendar.get(5))).append(" ").
			  append(padTwoDigits(calendar.get(11))).append(":").
			  append(padTwoDigits(calendar.get(12))).toString();
		}
		infoPanelView.setLabelText(lastBackupKey,
		  UIRes.U.format("V_LASTBACKUP", lastBackup));
	}


	/**
	 * Add a '0' to the integer value, if value is smaller than '10'.
	 * 
	 * @param  value  the value 
	 * @return the padded value
	 */
	public final String padTwoDigits(int value)
	{
		// Pads only single-character results. Examples: 7 gives "07", 12 stays "12", and -5 stays
		// "-5" because its text already has two characters.
		String text = Integer.toString(value);
		if (text.length() == 1)
		{
			text = new StringBuffer().append("0").append(text).toString();
		}
		return text;
	}


	/**
	 * Get the main backup panel
	 * <p/>
	 * @return the main backup panel
	 */
	protected final MainPanel getBackupPanel()
	{
		// getComponent(0) throws ArrayIndexOutOfBoundsException while the panel is still empty, so
		// callers need initPanels to have run. A child of another type yields null.
		Component component = backupPanel.getComponent(0);
		if ((component != null) && ((component instanceof MainPanel)))
		{
			return (MainPanel) component;
		}
		return null;
	}


	/**
	 * Get the TreeAndDetailPanel for the restore.
	 * <p/>
	 * @return  managed component
	 */
	protected final TreeAndDetailPanel getRestorePanel()
	{
		// Same contract as getBackupPanel, applied to the restore panel's first child.
		Component component = restorePanel.getComponent(0);
		if ((component != null) && ((component instanceof TreeAndDetailPanel)))
		{
			return (TreeAndDetailPanel) component;
		}
		return null;
	}


	/**
	 * Get the log panel.
	 *
	 * @return
	 * 			LogViewPanel or null
	 */
	protected final LogViewPanel getLogPanel()
	{
		// Same contract as getBackupPanel, applied to the log panel's first child.
		Component component = logPanel.getComponent(0);
		if ((component != null) && ((component instanceof LogViewPanel)))
		{
			return (LogViewPanel) component;
		}
		return null;
	}


	/**
	 * Open and reshow the default main window.
	 * 
	 */
	public static final void showMainWindow()
	{
		// A second call only re-shows the existing frame; nothing is rebuilt.
		if (BrandResources.instance != null)
		{
			BrandResources.instance.setVisible(true);
			return;
		}
		// Order matters: panels are filled before menu state is updated and before the frame
		// becomes the dialog owner and is shown. The profile list is written and missing-setting
		// dialogs open only once the window is visible.
		BrandResources.instance = new MainFrame();
		BrandResources.instance.initPanels();
		BackupManager.updateMenuState();
		DialogHelper.setOwner(BrandResources.instance);
		BrandResources.instance.setVisible(true);
		addCurrentProfileToList();
		BrandResources.instance.openMissingBsetDialogs();
	}


	/**
	 * Allows the user to confirm the exit.
	 * 
	 */
	protected final void confirmExit()
	{
		// While any backup is running this returns without showing anything, so the window stays
		// open.
		if (!BackupManager.isAllStopped()) {
			return;
		}
		// Yes saves and exits, No exits without saving, and Cancel or closing the dialog keeps the
		// application running.
		int choice = JOptionPane.showConfirmDialog(this,
		  UIRes.U.getString("M_INF_SAVE"), BrandResources.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
		  JOptionPane.WARNING_MESSAGE);
		if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION)
		{
			return;
		}
		if (choice == JOptionPane.YES_OPTION)
		{
			// Exit saves through saveConfig directly with false. It skips the encryption key check
			// that saveSettings applies before saving with true.
			saveConfig(false);
		}
		if (backupWorker != null) {
			backupWorker.shutdown();
		}
		// The worker is shut down and the MAPI session released before the frame is disposed and
		// the JVM exits with status 0.
		MAPIExMessageBackupManager.releaseSession();
		setVisible(false);
		dispose();
		System.exit(0);
	}


	/**
	 * Open the help file.
	 * 
	 */
	protected final void openHelp()
	{
		// With no help file found this does nothing. On platforms other than Windows and Mac it
		// also does nothing. listFiles gives no ordering guarantee, so which file counts as first
		// depends on the file system.
		if ((binFiles == null) || (binFiles.length <= 0))
		{
			return;
		}
		if (AppConfig.isWindows)
		{
			openFileWindows(binFiles[0]);
		}
		else if (AppConfig.isMac)
		{
			openFileMac(binFiles[0]);
		}
	}


	/**
	 * Open a file on a Macintosh.
	 * 
	 * @param  chm  the file to open
	 */
	public static final void openFileMac(File chm)
	{
		try
		{
			// The canonical path is passed as a separate argument, so spaces in it need no
			// quoting. Any failure, including one from getCanonicalPath, is ignored.
			Runtime.getRuntime().exec(new String[] { "/usr/bin/open",
			  chm.getCanonicalPath() });
		}
		catch (Exception e)
		{}
	}


	/**
	 * Open the help file in Windows.
	 * 
	 * @param chm the file to open
	 */
	public static final void openFileWindows(File chm)
	{
		try
		{
			// The lowercase check also catches ".CHM". Such files go to hh.exe; any other file
			// goes through "cmd.exe /c", which opens it with its associated program. exec does not
			// wait for the process, and failures are ignored.
			if (chm.getPath().toLowerCase().endsWith(".chm"))
			{
				Runtime.getRuntime().exec(new String[] { "hh.exe", chm.getPath() });
			}
			else
			{
				Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c",
				  chm.getPath() });
			}
		}
		catch (Exception e)
		{}
	}


	/**
	 * Show the unzip dialog for the current backup set.
	 * 
	 */
	protected final void showUnzipDialog()
	{
		// The backup set is found by the id BackupManager reports as current.
		new BsetDialog(this, BackupSetUtil.getBackupSetById(BackupManager.getCurrentName())).setVisible(true);
	}


	/**
	 * Show the decrypt wizard.
	 * 
	 * 
	 */
	protected final void showDecryptWizard()
	{
		new DecryptWizard(this).setVisible(true);
	}


	/**
	 * Show the resource restore dialog.
	 * 
	 */
	protected final void showRestoreDialog()
	{
		// Does nothing when the restore panel is not in place. Without a selected node, or with a
		// node whose included paths are empty, only a warning is shown.
		TreeAndDetailPanel treePanel = getRestorePanel();
		if (treePanel == null) {
			return;
		}
		PathSet pathSet = treePanel.getSelectedNode();
		if ((pathSet == null) || (pathSet.getIncludedPaths().size() <= 0))
		{
			JOptionPane.showMessageDialog(this,
			  UIRes.U.getString("M_ERR_RESTORESOURCE"), UIRes.U.getString("V_WARN"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		else
		{
			// Uses the shared frame instance as the dialog owner and reads the selected node a
			// second time.
			new RestoreDialog(BrandResources.getInstance(), treePanel.getSelectedNode()).setVisible(true);
			return;
		}
	}


	/**
	 * Open a dialog for each backup set that has no setting yet.
	 * 
	 */
	protected final void openMissingBsetDialogs()
	{
		// Without an archive log state no dialogs open. The loop condition also stops at once when
		// the backup set list is null.
		PropertyConfigFile archiveLogState = BrandResources.getSession().getArchiveLogState();
		if (archiveLogState == null) {
			return;
		}

		ArrayList list = BackupSetUtil.getBackupSets();
		// One EncryptSettingDialog opens per backup set that has no backup setting yet, in list
		// order.
		for (int i = 0; (list != null) && (i < list.size()); i++)
		{
			String backupSetName = ((BackupSet) list.get(i)).getBackupSetId();
			if (archiveLogState.getBackupSetting(backupSetName) == null) {
				new EncryptSettingDialog(this, backupSetName).setVisible(true);
			}
		}
	}


	/**
	 * Save all modifications ongoing so far.
	 * 
	 */
	protected final void saveSettings()
	{
		// A key typed on the encryption node shown that is empty or not confirmed is refused first.
		JPanel shown = getBackupPanel().detailPanel;
		// The count check keeps getComponent(0) from throwing on an empty detail panel. When the
		// detail panel shows anything other than a BackupPanel, no validation runs and saving goes
		// ahead.
		if (shown.getComponentCount() > 0 && shown.getComponent(0) instanceof BackupPanel
			&& !((BackupPanel) shown.getComponent(0)).encryption.validateKey())
			return;
		saveConfig(true);
	}
	
	
	/**
	 * Save all config
	 * 
	 */
	protected final void saveConfig(boolean save) {
		// Any failure while saving is reported to the user in a dialog with the exception's
		// message; nothing is rethrown to the caller.
		try {
			BackupManager.saveIfConfirmed(save);
		} catch (Exception e) {
			BackupManager.showDialog(this, e.getMessage());
		}
	}




	/**
	 * Both accessors synchronize on the frame, so a status text written on one thread is seen
	 * whole and current on another.
	 */
	public final synchronized String getStatusText() {
		return statusText;
	}
	
	
	public final synchronized void setStatusText(String s) {
		statusText = s;
	}


	/**
	 * A message of a running backup; the backup worker shows it in the status bar.
	 */
	public final void logMessage(String s) {
		setStatusText(s);
	}


	/**
	 * Every close request goes through the same checks as the Exit menu item.
	 */
	public final void windowClosing(WindowEvent windowevent)
	{
		confirmExit();
	}


	/**
	 * Runs whenever one of the menus with the menu listener opens. The backup set list is read
	 * fresh each time, and every per-set submenu is emptied with removeAll and rebuilt, so added
	 * or deleted sets show up at once.
	 */
	public final void menuSelected(MenuEvent menuevent)
	{
		Object source = menuevent.getSource();
		ArrayList list = BackupSetUtil.getBackupSets();

		// Deleting is possible only while at least one backup set exists.
		if (source == bsetMenu)
		{
			if (list.size() <= 0)
			{
				deleteBsetMenu.setEnabled(false);
			}
			else
			{
				deleteBsetMenu.setEnabled(true);
			}
		}
		else if (source == newMenu)
		{
			// System state stays enabled only on the three Windows versions flagged in AppConfig.
			if ((AppConfig.isWindows2000 || AppConfig.isWindowsXp) ||
			  AppConfig.isWindows2003)
			{
				sysStateItem.setEnabled(true);
			}
			else
			{
				sysStateItem.setEnabled(false);
			}
		}
		else if (source == deleteBsetMenu)
		{
			JMenuItem menuItem;
			deleteBsetMenu.removeAll();
			for (int i = 0; i < list.size(); i++)
			{
				BackupSet backupSet = (BackupSet) list.get(i);
				menuItem = new JMenuItem(backupSet.getName());

				menuItem.addActionListener(actionListener);
				menuItem.setFont(LookAndFeelSetup.defaultFont);
				menuItem.setIcon(tu.getIcon(backupSet));
				// The command is the delete prefix followed by the set id. Example: prefix P and
				// id "42" give "P42", which handleMenuAction turns back into "42".
				menuItem.setActionCommand(new StringBuffer().append(UIRes.U.getString("C_BSET_DEL")).append(backupSet.getBackupSetId()).toString());
				deleteBsetMenu.add(menuItem);
			}
		}
		else if (source == backupMenu)
		{
			
			// With no backup sets, selecting and starting are disabled. Stop is enabled only while
			// BackupManager counts at least one running backup.
			if (list.size() <= 0)
			{
				selectBsrcMenu.setEnabled(false);
				startBackupMenu.setEnabled(false);
			}
			else
			{
				selectBsrcMenu.setEnabled(true);
				startBackupMenu.setEnabled(true);
			}
			if (BackupManager.runningCount() > 0)
			{
				stopBackupMenu.setEnabled(true);
			}
			else
			{
				stopBackupMenu.setEnabled(false);
			}
		}
		else if (source == selectBsrcMenu)
		{
			JMenuItem menuItem;
			selectBsrcMenu.removeAll();
			for (int i = 0; i < list.size(); i++)
			{
				BackupSet backupSet = (BackupSet) list.get(i);
				menuItem = new JMenuItem(backupSet.getName());

				menuItem.addActionListener(actionListener);
				menuItem.setFont(LookAndFeelSetup.defaultFont);
				menuItem.setIcon(SourceTreeTopPanel.getSourceIcon(backupSet));
				menuItem.setActionCommand(new StringBuffer().append(UIRes.U.getString("C_BSRC_SELECT")).append(backupSet.getBackupSetId()).toString());
				selectBsrcMenu.add(menuItem);
			}
		}
		else if (source == startBackupMenu)
		{
			// Only sets that are not running are listed here, and the stop menu lists only running
			// ones. At the moment a menu opens, each set therefore appears in exactly one of the
			// two.
			JMenuItem menuItem;
			startBackupMenu.removeAll();
			for (int i = 0; i < list.size(); i++)
			{
				BackupSet backupSet = (BackupSet) list.get(i);
				if (!BackupManager.isRunning(backupSet.getBackupSetId()))
				{
					menuItem = new JMenuItem(backupSet.getName());

					menuItem.addActionListener(actionListener);
					menuItem.setFont(LookAndFeelSetup.defaultFont);
					menuItem.setIcon(tu.getIcon(backupSet));
					menuItem.setActionCommand(new StringBuffer().append(startBackupLabel).append(backupSet.getBackupSetId()).toString());
					startBackupMenu.add(menuItem);
				}
			}
		}
		else if (source == stopBackupMenu)
		{
			JMenuItem menuItem;
			stopBackupMenu.removeAll();
			for (int i = 0; i < list.size(); i++)
			{
				BackupSet backupSet = (BackupSet) list.get(i);
				if (BackupManager.isRunning(backupSet.getBackupSetId()))
				{
					menuItem = new JMenuItem(backupSet.getName());

					menuItem.addActionListener(actionListener);
					menuItem.setFont(LookAndFeelSetup.defaultFont);
					menuItem.setIcon(tu.getIcon(backupSet));
					menuItem.setActionCommand(new StringBuffer().append(stopBackupLabel).append(backupSet.getBackupSetId()).toString());
					stopBackupMenu.add(menuItem);
				}
			}
		}
		else if (source == restoreMenu)
		{
			// Source selection needs at least one backup set. Restore Files needs a node selected
			// in the restore tree.
			if (list.size() <= 0)
			{
				selectRsrcMenu.setEnabled(false);
			}
			else
			{
				selectRsrcMenu.setEnabled(true);
			}
			TreeAndDetailPanel treePanel = getRestorePanel();
			if (treePanel == null)
			{
				restoreFilesItem.setEnabled(false);
				return;
			}
			if (treePanel.getSelectedNode() == null)
			{
				restoreFilesItem.setEnabled(false);
			}
			else
			{
				restoreFilesItem.setEnabled(true);
			}
		}
		else if (source == selectRsrcMenu)
		{
			JMenuItem menuItem;
			selectRsrcMenu.removeAll();
			for (int i = 0; i < list.size(); i++)
			{
				BackupSet backupSet = (BackupSet) list.get(i);
				menuItem = new JMenuItem(backupSet.getName());

				menuItem.addActionListener(actionListener);
				menuItem.setFont(LookAndFeelSetup.defaultFont);
				menuItem.setIcon(SourceTreeTopPanel.getSourceIcon(backupSet));
				menuItem.setActionCommand(new StringBuffer().append(UIRes.U.getString("C_RSRC_SELECT")).append(backupSet.getBackupSetId()).toString());
				selectRsrcMenu.add(menuItem);
			}
		}
		else if (source == viewMenu)
		{
			// Profile is disabled only when the backup tab is showing and its main panel displays
			// the welcome view.
			if (backupPanel != tabs.getSelectedComponent())
			{
				profileItem.setEnabled(true);
			}
			else
			{
				MainPanel mainPanel = getBackupPanel();
				if (mainPanel == null) {
					return;
				}
				if (mainPanel.isWelcomeShown())
				{
					profileItem.setEnabled(false);
				}
				else
				{
					profileItem.setEnabled(true);
				}
			}
		}
	}


	/**
	 * Exact command matches are tested before prefix matches. A command equal to a bare label,
	 * such as a submenu's own text, returns early instead of being read as a prefix with an empty
	 * set id.
	 */
	public final void handleMenuAction(ActionEvent actionevent)
	{
		TreeAndDetailPanel treePanel = null;
		MainPanel mainPanel = null;
		Object source = actionevent.getSource();
		// JMenu is itself a JMenuItem, so submenus pass this check too; the early returns below
		// absorb their commands.
		if (!(source instanceof JMenuItem)) {
			return;
		}
		String cmd = actionevent.getActionCommand();
		if (cmd.equals(UIRes.U.getString("C_NEW")))
		{
			return;
		}
		else if (cmd.equals(UIRes.U.getString("C_NEW_BSET")))
		{
			BackupManager.newFileBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("BSET_SYS_STATE")))
		{
			BackupManager.newSystemStateBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("C_NEW_LOTUSBSET")))
		{
			BackupManager.newLotusBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("C_NEW_EXCHANGEBSET")))
		{
			BackupManager.newExchangeBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("MSEXMAPIMAIL_BSET")))
		{
			BackupManager.newExchangeMailBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("C_NEW_SQLBSET")))
		{
			BackupManager.newMssqlBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.format("NOUN_BSET", UIRes.U.format("SPACE_B", "MySQL"))))
		{
			BackupManager.newMysqlBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("C_NEW_ORACLEBSET")))
		{
			BackupManager.newOracleBackupSet(false, true);
		}
		else if (cmd.equals(UIRes.U.getString("B_DEL")))
		{
			return;
		}
		else if (cmd.equals(saveLabel))
		{
			saveSettings();
		}
		else if (cmd.equals(UIRes.U.getString("C_EXIT")))
		{
			confirmExit();
		}
		else if (cmd.equals(startBackupLabel))
		{
			return;
		}
		else if (cmd.equals(stopBackupLabel))
		{
			return;
		}
		else if (cmd.equals(restoreFilesLabel))
		{
			showRestoreDialog();
		}
		else if (cmd.equals(UIRes.U.getString("UNZIPLC")))
		{
			showUnzipDialog();
		}
		else if (cmd.equals(UIRes.U.getString("DECRYP_WIZARD")))
		{
			showDecryptWizard();
		} 
		else if (cmd.equals(UIRes.U.getString("C_PROFILE")))
		{
			// Switches to the backup tab first. BackupManager's state is reset only when the main
			// panel is not already showing the welcome view.
			if (backupPanel != tabs.getSelectedComponent())
			{
				tabs.setSelectedComponent(backupPanel);
			}
			mainPanel = getBackupPanel();
			if (mainPanel == null) {
				return;
			}
			if (!mainPanel.isWelcomeShown())
			{
				BackupManager.resetState();
			}
		}
		else if (cmd.equals(UIRes.U.getString("C_BACKUP")))
		{
			// The View items select their tab and give focus to its content panel when one is
			// present.
			tabs.setSelectedComponent(backupPanel);
			JComponent view = getBackupPanel();
			if (view != null)
			{
				view.requestFocus();
			}
		}
		else if (cmd.equals(UIRes.U.getString("C_RESTORE")))
		{
			tabs.setSelectedComponent(restorePanel);
			JComponent view = getRestorePanel();
			if (view != null)
			{
				view.requestFocus();
			}
		}
		else if (cmd.equals(UIRes.U.getString("C_LOG")))
		{
			tabs.setSelectedComponent(logPanel);
			JComponent view = getLogPanel();
			if (view != null)
			{
				view.requestFocus();
			}
		}
		else if (cmd.equals(UIRes.U.getString("ABOUT")))
		{
			new AboutDialog(this).setVisible(true);
			
		}
		else if (cmd.equals(UIRes.U.getString("HELP_TOPICS")))
		{
			openHelp();
		}
		else if (cmd.startsWith(UIRes.U.getString("C_BSET_DEL")))
		{
			// replaceFirstN with count 1 removes only the first occurrence of the prefix, so text
			// equal to the prefix later in the id stays.
			BackupManager.removeBackupSet(StringUtil.replaceFirstN(cmd, UIRes.U.getString("C_BSET_DEL"), "", 1));
		}
		else if (cmd.startsWith(UIRes.U.getString("C_BSRC_SELECT")))
		{
			tabs.setSelectedComponent(backupPanel);
			mainPanel = getBackupPanel();
			if (mainPanel != null)
			{
				// Switches to the backup tab before pointing the main panel's sidebar at the
				// chosen set.
				mainPanel.setSidebarPath(StringUtil.replaceFirstN(cmd, UIRes.U.getString("C_BSRC_SELECT"), "", 1));
			}
		}
		else if (cmd.startsWith(startBackupLabel))
		{
			// The set id is taken from the command. The backup starts with the log table the main
			// panel supplies for that id, and nothing starts without a main panel.
			String backupSetName = StringUtil.replaceFirstN(cmd, startBackupLabel, "", 1);
			mainPanel = getBackupPanel();
			if (mainPanel != null)
			{
				BackupManager.startBackupSet(backupSetName, mainPanel.getLogTable(backupSetName));
			}
		}
		else if (cmd.startsWith(stopBackupLabel))
		{
			BackupManager.stopBackupSet(StringUtil.replaceFirstN(cmd, stopBackupLabel, "", 1));
		}
		else
		if (cmd.startsWith(UIRes.U.getString("C_RSRC_SELECT")))
		{
			tabs.setSelectedComponent(restorePanel);
			treePanel = getRestorePanel();
			if (treePanel != null)
			{
				treePanel.setLeftFilter(StringUtil.replaceFirstN(cmd, UIRes.U.getString("C_RSRC_SELECT"), "", 1));
			}
		}
	}


	/**
	 * Buttons are told apart by object identity, so their changing texts do not affect dispatch.
	 */
	public final void handleToolBarAction(ActionEvent actionevent)
	{
		MainPanel mainPanel = null;
		Object source = actionevent.getSource();
		if (source == saveButton)
		{
			saveSettings();
		}
		else if (source == startBackupButton)
		{
			// The start button starts the current backup set on the backup tab, opens the restore
			// dialog on the restore tab, and does nothing on any other tab.
			Component selectedTab = tabs.getSelectedComponent();
			if (selectedTab == backupPanel)
			{
				String backupSetName = BackupManager.getCurrentName();
				mainPanel = getBackupPanel();
				if (mainPanel != null)
				{
					BackupManager.startBackupSet(backupSetName, mainPanel.getLogTable(backupSetName));
				}
			}
			else if (selectedTab == restorePanel)
			{
				showRestoreDialog();
			}
		}
		else if (source == stopBackupButton)
		{
			// Stops whichever backup set BackupManager reports as current.
			BackupManager.stopBackupSet(BackupManager.getCurrentName());
		}	
	}


	/**
	 * On each tab switch, the View item for the shown tab is disabled and the other two enabled.
	 * The tool bar buttons are then relabelled, shown or hidden to fit the tab.
	 */
	public final void tabChanged(ChangeEvent changeevent)
	{
		
		TreeAndDetailPanel treePanel = null;
		LogViewPanel logViewPanel = null;
		BsetRestrictions restrictions = BrandResources.getSession().getRestrictions();
		Component component = tabs.getSelectedComponent();
		if (component == backupPanel)
		{
			backupItem.setEnabled(false);
			restoreItem.setEnabled(true);
			logItem.setEnabled(true);
			// Start and stop appear only when running backups is allowed. Their backup texts are
			// restored here in case the restore tab had relabelled the start button.
			if (!restrictions.isRunBackupDisabled())
			{
				startBackupButton.setText(startBackupLabel);
				startBackupButton.setVisible(true);
				stopBackupButton.setText(stopBackupLabel);
				stopBackupButton.setVisible(true);
				buttonSeparator.setVisible(true);
			}
			else
			{
				startBackupButton.setVisible(false);
				stopBackupButton.setVisible(false);
				buttonSeparator.setVisible(false);
			}
			BackupManager.updateMenuState();
		}
		else if (component == restorePanel)
		{
			backupItem.setEnabled(true);
			restoreItem.setEnabled(false);
			logItem.setEnabled(true);
			// On the restore tab, stop is always hidden and start becomes Restore Files when that
			// is allowed. The restore tree's left view is reloaded on every visit.
			stopBackupButton.setVisible(false);
			if (!restrictions.isRestoreFilesDisabled())
			{
				startBackupButton.setEnabled(true);
				startBackupButton.setText(restoreFilesLabel);
				startBackupButton.setVisible(true);
				buttonSeparator.setVisible(true);
			}
			else
			{
				startBackupButton.setVisible(false);
				buttonSeparator.setVisible(false);
			}
			treePanel = getRestorePanel();
			if (treePanel != null)
			{
				treePanel.reloadLeftView();
			}
		}
		else
		if (component == logPanel)
		{
			backupItem.setEnabled(true);
			restoreItem.setEnabled(true);
			logItem.setEnabled(false);
			// The log tab shows no action buttons, and its tree is refreshed on each visit.
			startBackupButton.setVisible(false);
			stopBackupButton.setVisible(false);
			buttonSeparator.setVisible(false);
			logViewPanel = getLogPanel();
			if (logViewPanel != null)
			{
				logViewPanel.refreshTree();
			}
		}
	}


	/**
	 * Passes focus to the first child of the selected tab. Tabs that are not containers, or are
	 * empty, are left alone.
	 */
	public final void tabFocusGained(FocusEvent focusevent)
	{
		Component component = tabs.getSelectedComponent();
		if ((component == null) || (!(component instanceof Container)))
			return;
		
		Container container = (Container) component;
		if (container.getComponentCount() <= 0)
		{
			return;
		}
		else
		{	container.getComponent(0).requestFocus();
		}
	}


	/**
	 * Add the current profile to the profile list for this platform.
	 * 
	 */
	private static final void addCurrentProfileToList()
	{
		// Any failure while reading, comparing or writing the home list is swallowed, so opening
		// the window does not depend on it.
		AppContext appContext = BrandResources.getSession();
		try
		{
			/*
			 * read the existing list and drop entries pointing to the same location
			 */
			File file = appContext.getHomeDir();
			ArrayList arraylist = ProfileDownloader.readHomeList(file);
			
			if (arraylist == null) {
				
				arraylist = new ArrayList();
			} else if (arraylist.size() > 0)
			{
				int i = 0;
				// The current profile's canonical path is compared with each stored entry's. On
				// Windows both sides are lowercased so paths differing only in case count as
				// equal.
				String canonicalPath = appContext.getProfileDir().getCanonicalPath();
				
				while (i < arraylist.size()) {
					try
					{
						AppContext appContext1 = (AppContext) arraylist.get(i);
						String canonicalPath1 = appContext1.getProfileDir().getCanonicalPath();
						if (AppConfig.isWindows)
						{
							canonicalPath = canonicalPath.toLowerCase();
							canonicalPath1 = canonicalPath1.toLowerCase();
						}
						
						if (canonicalPath.equals(canonicalPath1))
						{
							// The index advances only when nothing is removed, so the entry that
							// slides into slot i is checked next.
							arraylist.remove(i);
						}
						else 
						{
							i ++;
						}
					} catch (Exception e) {
						
						// An entry that throws while being read or resolved is dropped as well.
						arraylist.remove(i);
					}
				}
			}
			

			/*
			 * add new element to list
			 */
			arraylist.add(appContext);
			// The current profile is always appended last, so after this write it appears in the
			// list exactly once.
			ProfileDownloader.writeHomeList(arraylist, file);
		}
		catch (Exception exception)
		{}
	}


	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside static field initializers.
	 */
	static final Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		} 
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
