/*
 * Shows a Swing tree of backup logs: a hidden root, one level-1 node per backup set that has
 * readable log names, and level-2 nodes for that set's logs, newest first. The constructor builds
 * the widgets, attaches listeners and wraps the tree in a bordered scroll pane. refresh empties
 * the root, rebuilds it from the logs list and reloads the model. It then reselects the node whose
 * display names match the old selection, falling back to the deepest matching ancestor, and walks
 * down first children until it reaches a log node.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class LogTreePanel extends BasePanel implements SourceTreeView
{
	/**
	 * loadLogs reads this list, captured at construction; refresh does not call getBackupSets
	 * again.
	 */
	protected ArrayList				logs = BackupSetUtil.getBackupSets();
	
	protected TreeHost				owner;
	
	protected JTree					tree;
	
	protected SourceTreeNode		root;
	
	protected FlatIconButton		refreshButton;
	
	static final ImageIcon			logIcon = new ImageIcon(LogTreePanel.class.getResource("/image/ctrlLog.gif"));
	
	static final ImageIcon			reloadIcon = new ImageIcon(LogTreePanel.class.getResource("/image/cmdReload.gif"));
	
	public LogTreePanel(TreeHost owner)
	{
		super(logIcon, UIRes.U.getMessage("T_CTRL_LOG"));
		
		this.owner = owner;
		
		// Must run before addListeners, which attaches listeners to the tree and refreshButton
		// created here.
		buildUi();
		addListeners();
		
		JComponent scroll = new JScrollPane(tree);
		scroll.setBorder(new PanelBorder());
		
		this.add(scroll);
	}
	
	public final void buildUi()
	{
		//
		// Top panel build: refresh button
		//
		FlatToolBar bar = new FlatToolBar(0);		
		refreshButton = new FlatIconButton(reloadIcon);
		refreshButton.setToolTipText(UIRes.U.getMessage("C_REFRESH"));
		bar.add(refreshButton);
		addToolBar(bar);
				
		//
		// Center panel build: tree
		//
		root = new SourceTreeNode(this);
		
		// No log nodes are loaded here; they only appear after refresh calls loadLogs.
		tree = new JTree(root);	
		
		tree.setCellRenderer(new LogTreeRenderer(this));
		
		tree.setEditable(false);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setRowHeight(17);
		
		Font 	t = tree.getFont();
		Font 	f = new Font(t.getName(), t.getStyle(), 12);
		tree.setFont(f);
	}
	
	public final void addListeners()
	{
		tree.addTreeSelectionListener(new TreeSelectionHandler(this));
		
		tree.addKeyListener(new TreeKeyHandler(this));
		
		refreshButton.addActionListener(new LogRefreshAction(this));

		addFocusListener(new FocusHandler2(this));
	}
	
	/**
	 * Adds the set node to root only if at least one log name parsed as a date, so sets with no
	 * usable logs never show.
	 */
	protected final void addLogNodes(BackupSet backupSet, AppContext aContext)
	{
		if (backupSet == null || aContext == null)	{return;}
		
		List 	logDates = BackupMonitor.listLogNames(backupSet.getBackupSetId(), aContext);
		
		int 	count = 0;
		if (logDates == null || (count = logDates.size()) <= 0) 
		{
			return;
		}
		
		SourceTreeNode node= new SourceTreeNode(this, backupSet, backupSet.getName(), 1);
		
		// The date pattern has zero-padded fields from year down to second, so ascending string
		// order is time order, and looping from the end lists newest first.
		Collections.sort(logDates);
		
		for (int i = count - 1; i >= 0; i--)
		{
			String dateStr = (String) logDates.get(i);
			Date date = DateUtil.parseDate(dateStr, "yyyy-MM-dd-HH-mm-ss");
			// Names that do not match the pattern are skipped without notice.
			if (date != null)
			{
				BackupMonitor monitor = new BackupMonitor(backupSet.getBackupSetId(), dateStr, aContext);
				node.add(new SourceTreeNode(this, monitor, DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss"), 2));
			}
		}
		
		if (node.getChildCount() > 0)	{root.add(node);}
	}
	
	private final void loadLogs()
	{
		int count = logs.size();
		
		if (count <= 0) {
			// A type-0 placeholder; findFirstLogPath never selects it since it has no children.
			root.add(new SourceTreeNode(this, null, "No Existing Log", 0));
			return;
		}
		
		AppContext	aContext = null;
		
		try
		{
			// If the session cannot be obtained, the tree stays empty, with no placeholder.
			aContext = BrandResources.getSession();
		}
		catch (Exception e)	{return;}
		
		BackupSet	backupSet = null;
		
		for (int i = 0; i < count; i++)
		{
			backupSet = (BackupSet)logs.get(i);
			addLogNodes(backupSet, aContext);
		}
	}
	
	public final void refresh()
	{
		TreePath sp = tree.getSelectionPath();
		
		// Clears the owner's log view first because the selected node is about to be discarded.
		owner.showLog(null);
		
		root.removeAllChildren();
		
		loadLogs();
		
		((DefaultTreeModel)tree.getModel()).reload();
		
		// Try to find the matching path in new tree
		TreePath cp = null;
		
		// With no previous selection the search starts at root, so the first log of the first set
		// gets selected.
		if (sp == null)	{cp = new TreePath(root);}
		else
		{
			try 		{cp = findMatchingPath(sp);}
			catch (PathNotFoundException e)	{cp = e.getMatchedPath();}
			catch (Exception e)				{return;}
		}
		
		//=================================================
		// Find out the first log path under the selection
		//=================================================
		TreePath logPath = findFirstLogPath(cp);
		
		if (logPath != null)	{tree.setSelectionPath(logPath);}
	}
	
	//=======================================================
	// Find out the first log path under the selection
	//=======================================================
	protected final TreePath findFirstLogPath(TreePath aPath)
	{
		if (aPath == null)	{return null;}
		
		Object selection = aPath.getLastPathComponent();
		if (!(selection instanceof SourceTreeNode))	{return findFirstLogPath(aPath.getParentPath());}
		
		if (((SourceTreeNode) selection).getNodeType() == 2)	return aPath;
		
		// Locating the first child
		Object eedChild = null;
		
		try
		{
			eedChild = (Object) ((SourceTreeNode) selection).getFirstChild();
		}
		catch (Exception e)
		{
			return null;
		}
		
		// A node that is not type 2 recurses into its first child; if getFirstChild throws, null
		// results and the selection stays unset.
		return findFirstLogPath(aPath.pathByAddingChild(eedChild));
	}
	
	protected final TreePath findMatchingPath(TreePath aPath) throws PathNotFoundException
	{
		if (aPath == null)	{return null;}
		
		// Resolves the parent first, so each level is matched by display name among the children
		// of the already matched node; the top level returns the same root object, which refresh
		// reuses.
		TreePath cp = findMatchingPath(aPath.getParentPath());
		
		Object selection = aPath.getLastPathComponent();
		if (!(selection instanceof SourceTreeNode))	{return cp;}
		
		if (cp == null)	{return new TreePath(selection);}
		
		Enumeration children = ((SourceTreeNode) cp.getLastPathComponent()).children();
		
		while(children.hasMoreElements())
		{
			Object child = children.nextElement();
			if (!(child instanceof SourceTreeNode))	{continue;}
			if (((SourceTreeNode) selection).getDisplayName().equals(((SourceTreeNode) child).getDisplayName()))	{return cp.pathByAddingChild(child);}
		}
		
		throw new PathNotFoundException(this, cp);
	}
	
}
