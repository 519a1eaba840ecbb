/*
 * Lays out a horizontal split with a backup-set tree on the left and a source detail panel on the
 * right. The constructor runs initLayout and then initComponents; any exception is printed and the
 * panel stays partly built. The left tree is driven by a ConfigContext model whose changes go to a
 * handler built on this panel. The public methods find each view again as the first child of its
 * side panel and forward the call, doing nothing or returning null when the view is absent.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class TreeAndDetailPanel extends JPanel
{
	BorderLayout mainLayout = new BorderLayout();

	/**
	 * The split starts at a 0.3 ratio; initLayout sets the same resize weight and initComponents
	 * then places the divider at a fixed position.
	 */
	JSplitPane splitPane = new SplitPaneWithRatio(JSplitPane.HORIZONTAL_SPLIT, .3);

	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();

	BorderLayout leftLayout = new BorderLayout();
	BorderLayout rightLayout = new BorderLayout();

	protected ConfigContext treeModel;

	protected ArrayList backupSets;
	protected String title = "";

	protected int selectedRow = -1;
	protected String filterText = "";

	protected int selectedIndex = -1;

	public TreeAndDetailPanel()
	{
		try
		{
			// initLayout must run first so the side panels are already in the split pane when
			// initComponents puts the views into them.
			initLayout();
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private final void initLayout()
	{
		setLayout(mainLayout);
		splitPane.setResizeWeight(0.3);

		leftPanel.setLayout(leftLayout);
		rightPanel.setLayout(rightLayout);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		addFocusListener(
			new FocusGainedListener(this));

		add(splitPane, BorderLayout.CENTER);
		splitPane.add(leftPanel, JSplitPane.LEFT);
		splitPane.add(rightPanel, JSplitPane.RIGHT);
	}

	private final void initComponents()
	{
		treeModel = new ConfigContext();
		treeModel.addListener(
			new ContextChangeHandler(this));

		leftPanel.add(new BackupSetTreePanel(treeModel), BorderLayout.CENTER);
		rightPanel.add(new SourceRefreshPanel(), BorderLayout.CENTER);

		// The 200-pixel divider position is set after both views are added; the 0.3 resize weight
		// only decides how later extra space is shared.
		splitPane.setDividerLocation(200);

		// Backup sets are read once at construction and not refreshed by anything in this class.
		backupSets = BackupSetUtil.getBackupSets();

	}

	protected final BackupSetTreePanel getLeftView()
	{
		// Relies on initComponents having added the view as this panel's first child; any other
		// component there makes the method return null.
		Component component = leftPanel.getComponent(0);
		if (component != null && component instanceof BackupSetTreePanel)
		{
			return (BackupSetTreePanel) component;
		}
		return null;
	}

	protected final SourceRefreshPanel getRightView()
	{
		Component component = rightPanel.getComponent(0);
		if (component != null && component instanceof SourceRefreshPanel)
		{
			return (SourceRefreshPanel) component;
		}
		return null;
	}

	/**
	 * Reload the left panel.
	 */
	public final void reloadLeftView()
	{

		BackupSetTreePanel view = getLeftView();
		if (view != null)
		{
			view.selectFirstNode();
		}
	}

	public final void setLeftFilter(String filter)
	{
		BackupSetTreePanel view = getLeftView();
		if (view != null)
		{
			view.selectBackupSet(filter);
		}
	}

	/** 
	 * Returns the selected path set. If nothing is selected, returns null.
	 */
	public final PathSet getSelectedNode()
	{
		// Returns null when either the detail view or its current source panel is missing.
		SourceRefreshPanel sourcePanels = getRightView();

		if (sourcePanels == null)
		{
			return null;
		}

		StoreContainer container = sourcePanels.getSourcePanel();
		if (container == null)
		{
			return null;
		}
		return container.getStore().getPathSet();
	}

	/** 
	 * Set the selected item on the right detail panel.
	 */
	public final void setRightItem(BackupSet backupSet)
	{
		SourceRefreshPanel sourcePanels = getRightView();
		if (sourcePanels != null)
		{
			sourcePanels.selectSource(backupSet);
		}
	}

	/**
	 * Focus given to this panel is passed on to the tree view so keyboard input reaches the tree.
	 */
	public final void onFocusGained(FocusEvent e)
	{
		JComponent leftView = getLeftView();
		if (leftView != null)
		{
			leftView.requestFocus();
		}

	}
}
