package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing panel that lists backup jobs in a combo box and shows the restorable items of the chosen
 * job as a tree; subclasses supply the tree contents through loadEntries.
 */
public abstract class RestoreTreePanel extends JPanel
{
	PathSet session;
	boolean localCopyEnabled = true;
	
	ButtonGroup typeGroup = new ButtonGroup();
    JRadioButton jobRadio = new JRadioButton();
    JRadioButton allRadio = new JRadioButton();
    JComboBox jobCombo = new JComboBox();
    JTree tree = new TooltipTree(this);
    JPanel topPanel = new JPanel();
    JPanel jobPanel = new JPanel();
    JScrollPane treeScroll = new JScrollPane();
    BorderLayout borderLayout = new BorderLayout();
    FlowLayout topLayout = new FlowLayout();
    FlowLayout jobLayout = new FlowLayout();
    PopupMenu selectPopup = new PopupMenu();
    AbstractAction selectAction = null;
    AbstractAction deselectAction = null;
    PopupMenu filePopup = new PopupMenu();
    AbstractAction selectAllAction = null;
    AbstractAction selectOnlyAction = null;
    AbstractAction deselectAllAction = null;
    RestoreTypeListener listener = new RestoreTypeListener(this);
    /**
     * Despite its name, this flag is true when item events should be acted on; loadBackupSet sets
     * it false while it refills the combo so listeners ignore those events.
     */
    boolean loading = true;

    // application-specific attributes
    static final ImageIcon serverIcon = new ImageIcon(
        (RestoreTreePanel.ownerClass == null
        ? (RestoreTreePanel.ownerClass = loadClass("unnamed.RestoreTreePanel"))
        : RestoreTreePanel.ownerClass).getResource("/image/server.gif"));
    static final ImageIcon rootIcon = new ImageIcon(
        (RestoreTreePanel.ownerClass == null
        ? (RestoreTreePanel.ownerClass = loadClass("unnamed.RestoreTreePanel"))
        : RestoreTreePanel.ownerClass).getResource("/image/fRoot.gif"));
    static final ImageIcon closedDirIcon = new ImageIcon(
        (RestoreTreePanel.ownerClass == null
        ? (RestoreTreePanel.ownerClass = loadClass("unnamed.RestoreTreePanel"))
        : RestoreTreePanel.ownerClass).getResource("/image/fDirClosed.gif"));
    static final ImageIcon openDirIcon = new ImageIcon(
        (RestoreTreePanel.ownerClass == null
        ? (RestoreTreePanel.ownerClass = loadClass("unnamed.RestoreTreePanel"))
        : RestoreTreePanel.ownerClass).getResource("/image/fDirOpen.gif"));
    static Class ownerClass;

    /**
     * A failure in any init step is only printed, so the panel can be built half set up; the steps
     * run in order because initTree and initActions use fields configured earlier.
     */
    public RestoreTreePanel()
    {
        try
        {
            initComponents();
            initTree();
            initActions();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private final void initComponents()
    {
        setLayout(borderLayout);
        topPanel.setLayout(topLayout);
        topLayout.setAlignment(FlowLayout.LEFT);
        topLayout.setVgap(0);
        allRadio.setText(UIRes.instance.getString("RESTORETYPE_ALL"));
        allRadio.addItemListener(listener);
        jobPanel.setLayout(jobLayout);
        jobLayout.setAlignment(0);
        jobLayout.setHgap(2);
        jobLayout.setVgap(0);
        jobRadio.setText(UIRes.instance.getString("RESTORETYPE_JOB"));
        jobRadio.addItemListener(listener);
        tree.setRowHeight(17);
        tree.addMouseListener(new PanelReleaseHandler(this));
        jobCombo.addItemListener(new ItemStateForwarder2(this));
        add(topPanel, "North");
        topPanel.add(jobPanel);
        topPanel.add(allRadio);
        jobPanel.add(jobRadio);
        jobPanel.add(jobCombo);
        add(treeScroll, "Center");
    }

    private final void initTree()
    {
        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setShowsRootHandles(true);
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setCellRenderer(new TreeCellRendererPanel(this));
        // The root node stands for the backup server and always stays in the model; reloadTree
        // only replaces its children.
        MailTreeNode root = new MailTreeNode(this, null, serverIcon,
            UIRes.instance.getString("BACKUP_SERVER"), true, false);
        DefaultTreeModel model = new DefaultTreeModel(root);
        tree.setModel(model);
        setTreeView(tree);
        typeGroup.add(jobRadio);
        typeGroup.add(allRadio);
        UiHelper.applyStyle(this);
    }

    protected final void initActions()
    {
        selectAction = new ForwardAction(this, UIRes.instance.getString("MI_SELECT"));
        selectPopup.add(selectAction);
        deselectAction = new OwnerAction(this, UIRes.instance.getString("MI_DESELECT"));
        selectPopup.add(deselectAction);
        selectAllAction = new ReloadAction2(this,
            UIRes.instance.getString("MI_SELECTALL"));
        filePopup.add(selectAllAction);
        selectOnlyAction = new SelectionAction(this,
            UIRes.instance.getString("MI_SELECTONLY"));
        filePopup.add(selectOnlyAction);
        deselectAllAction = new ApplyAction(this,
            UIRes.instance.getString("MI_DESELECTALL"));
        filePopup.add(deselectAllAction);
    }

    protected abstract void loadEntries(MailTreeNode parent);

    /**
     * An empty location never takes the local copy branch in reloadTree, so this always reloads
     * entries from the session.
     */
    protected final void refreshTree()
    {
        reloadTree("");
    }

    /**
     * Reloads the tree and expands
     * its root.
     */
    protected final void reloadTree(String localFileLocation)
    {
        Object obj = tree.getModel().getRoot();
        // The instanceof test also rejects null, so the null check is redundant but harmless.
        if (obj == null || !(obj instanceof MailTreeNode))
        {
            return;
        }
        MailTreeNode root = (MailTreeNode)obj;
        // A non-empty location means the jobs live in a local copy, so a single information node
        // pointing at that location is shown in place of the entries.
        if (localCopyEnabled && localFileLocation != null 
        		&& !"".equals(localFileLocation))
        {
        	root.removeAllChildren();
        	((DefaultTreeModel)tree.getModel()).reload(root);
        	root.add(new MailTreeNode(this, null, null,
                UIRes.instance.getString("MSG_INFO_NOENTRIES") 
                + " Local copied files are available at " + localFileLocation + ".",
            false, false));
        }
        else 
        {
        	loadEntries(root);
	        int childCount = root.getChildCount();
	        // An empty result still gets one placeholder node, so the root always has at least one
	        // child to expand.
	        if (childCount == 0)
	        {
	            root.add(new MailTreeNode(this, null, null,
	                UIRes.instance.getString("MSG_INFO_NOENTRIES"), false, false));
	        }
        }
        tree.expandPath(new TreePath(root.getPath()));
    }

    /**
     * Load data from a different source and reload the
     * tree.
     * @param sourcePath The job to load, or empty for
     * all jobs.
     */
    protected final void changeSource(String sourcePath)
    {
        // Null is ignored, but an empty string means all jobs. Nothing happens before
        // loadBackupSet has created a session.
        if (sourcePath == null)
        {
            return;
        }
        else if (session == null)
        {
            return;
        }
        BackupSetRef info = session.getBackupInfo();
        // A new session is built from the old one's backup info, so the selection kept in the old
        // session is discarded on every source change.
        session = createSession(BrandResources.getSession(), info);
        session.setBasePath(sourcePath);
        refreshTree();
    }

    /**
     * Determine what source of data has been selected
     * and reload the tree using that source.
     */
    protected final void onJobSelected()
    {
        if (jobCombo.getItemCount() <= 0)
        {
            return;
        }
        // If another index is selected, the method resets to index 0 and returns. The reset can
        // fire the combo's item listener, which then loads that item.
        if (jobCombo.getSelectedIndex() != 0)
        {
            jobCombo.setSelectedIndex(0);
            return;
        }
        Object selectedObj = jobCombo.getSelectedItem();
        if (!(selectedObj instanceof NameValuePair))
        {
            return;
        }
        NameValuePair pair = (NameValuePair)selectedObj;
        changeSource(pair.getName());
    }

    public final PathSet getSession()
    {
        return session;
    }

    public final PathSet getPathSet()
    {
        return session;
    }

    /**
     * Creates a path set to hold all of the paths
     * associated with this type of backup.
     * @param context Application context.
     * @param info Backup information.
     * @return A path set holder.
     */
    protected PathSet createSession(AppContext context, BackupSetRef info)
    {
        return new PathSet(context, info);
    }

    /**
     * Loads the list of jobs in the current source.
     * @return The list of jobs.
     * @throws IOException
     * @throws RestoreListException
     * @throws DataFormatException
     */
    protected Collection loadJobs() throws IOException, RestoreListException, DataFormatException
    {
        return BackupRestoreCmd.listBackupJobs(
            BrandResources.getSession(), session.getId());
    }

    /**
     * Loads the ids of jobs and creates a drop box so
     * that users can select different jobs
     * to restore from.
     * @param updatedSetRef The backup set to load.
     */
	public final void loadBackupSet(BackupSetRef updatedSetRef)
	{
		BackupSetRef info = null;
		
		// A null reference becomes an all-empty reference, so info is never null below.
		if(updatedSetRef != null)
		{
			info = updatedSetRef;
		}
		else
		{
			// fall back to an empty backup set reference
			info = new BackupSetRef("", "", "", "");
		}

        jobCombo.removeAllItems();
        
        // initialise the MAPI manager for Exchange mail backup sets
		if(info != null && "Microsoft Exchange Mail (MAPI)".equals(info.getType()))
		{
			try
			{
				// The instance is only fetched to get it set up early; any failure is swallowed
				// and loading carries on.
				MAPIExMessageBackupManager.getInstance();
			}
			catch(Exception e)
			{
			}
		}
		
        // Turns off the type and combo listeners while the combo and radios are changed below; the
        // finally block turns them back on.
        loading = false;
        String sessionPath = "";
        try
        {
            session = createSession(BrandResources.getSession(), info);
            
            BackupSet backupSet = BackupSetUtil.getBackupSetById(info.getName());
            BackupSetStatus status = null;
            if(backupSet != null)
            {
            	status = backupSet.getTransferSettings();
            }

            Collection jobNames = null;
            // Jobs come from the backup server unless a local copy is enabled both here and in the
            // set's transfer settings and its path exists. In that case jobNames stays null and
            // the tree shows the local copy message.
            if (!localCopyEnabled || status == null || !status.isLocalCopyEnabled()
            		|| !status.isLocalCopyPathExists())
            {
            	// If LC not enabled or path not exist, load jobs from productive data
            	jobNames = loadJobs();
            }
            else
            {
	            sessionPath = status.getLocalCopyPath();
            }
            
            // With no jobs every control is disabled; the finally block still reloads the tree,
            // with sessionPath empty or set to the local copy path.
            if (jobNames == null || jobNames.isEmpty())
            {
                jobRadio.setEnabled(false);
                jobCombo.setEnabled(false);
                allRadio.setEnabled(false);
                return;
            }
            
            jobRadio.setEnabled(true);
            jobCombo.setEnabled(true);
            allRadio.setEnabled(true);
            
            Iterator iter = jobNames.iterator();
            ArrayList jobList = new ArrayList();
            while (iter.hasNext())
            {
                // Each element is expected to be a TextValue; any other type throws
                // ClassCastException, which the catch below swallows after a partial load.
                TextValue jobID = (TextValue)iter.next();
                String jobName = jobID.getValue();
                jobList.add(new NameValuePair(jobName, formatLabel(jobName)));
            }
            jobCombo.setModel(new DefaultComboBoxModel(jobList.toArray()));
            jobRadio.setSelected(true);
            // The first job becomes the default base path, so the tree opens on that job rather
            // than on all jobs.
            Object selectedObj = jobList.get(0);
            jobCombo.setSelectedItem(selectedObj);
            if (!(selectedObj instanceof NameValuePair))
            {
            	return;
            }
            NameValuePair pair = (NameValuePair)selectedObj;
            session.setBasePath(pair.getName());
        }
        catch (Exception e)
        {
            // Any failure leaves the panel with whatever session and combo state had been reached;
            // the finally block still rebuilds the tree.
            ; // ignore
        }
        finally
        {
        	reloadTree(sessionPath);
        	loading = true;
        }
    }

    /**
     * Converts the date name of a job to a more readable
     * label. For example, a job name
     * 2005-07-05-16-23-11 is
     * converted to 2005-07-05 (16:23:11).
     * @param jobName The internal job name.
     * @return A more readable label for the
     * job name if it is of the correct length,
     * or the value unchanged otherwise.
     */
    protected final static String formatLabel(String jobName)
    {
        StringBuffer jobLabel = new StringBuffer(jobName);
        // Names shorter than 19 characters are returned unchanged, so the fixed offsets below are
        // never out of range.
        if (jobName.length() < 19)
        {
            return jobName;
        }
        // insert a space because the length is sufficient
        jobLabel.insert(10, ' ');
        jobLabel.setCharAt(11, '(');
        jobLabel.setCharAt(14, ':');
        jobLabel.setCharAt(17, ':');
        // A longer name already has a character at 20 after the insert, so it is overwritten with
        // ')'; the result is always cut to 21 characters.
        if (jobName.length() > 19)
        {
            jobLabel.setCharAt(20, ')');
        } else
        {
            jobLabel.append(')');
        }
        return jobLabel.substring(0, 21);
    }

    protected final void setTreeView(Component comp)
    {
        if (treeScroll.getComponentCount() > 0)
        {
            treeScroll.getViewport().removeAll();
        }
        JViewport viewPort = treeScroll.getViewport();
        viewPort.add(comp);
    }

    /**
     * Disables the tree display in order to
     * indicate to the user that some action is
     * running.
     */
    protected final void disableTree()
    {
        if (tree == null)
        {
            return;
        }
        tree.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Enables the tree display in order to
     * indicate to the user that an action
     * has ended.
     */
    protected final void enableTree()
    {
        if (tree == null)
        {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        tree.setEnabled(true);
    }

    /**
     * Reloads the panel for the backup set
     * of the current session.
     * @see #loadBackupSet
     */
    public final void reloadSession()
    {
        // Throws NullPointerException if called before any backup set was loaded.
        loadBackupSet(session.getBackupInfo());
    }

    /**
     * Toggles whether or not an item is selected for
     * restore.
     * @param obj The candidate for restore.
     */
    protected final void selectItem(TreeNode obj)
    {
        if (obj == null || !(obj instanceof MailTreeNode))
        {
            return;
        }
        try
        {
            session.toggle(((MailTreeNode)obj).getSortKey());
            refreshNode(obj);
        }
        catch (Exception e)
        {
            ; // ignore
        }
    }

    protected final void deselectItem(TreeNode obj)
    {
        if (obj == null || !(obj instanceof MailTreeNode))
        {
            return;
        }
        try
        {
            session.syncSelection(
                ((MailTreeNode)obj).getSortKey());
            refreshNode(obj);
        }
        catch (Exception e)
        {
            ; // ignore
        }
    }

    protected final void deselectAllItems(TreeNode obj)
    {
        if (obj == null || !(obj instanceof MailTreeNode))
        {
            return;
        }
        try
        {
            session.syncAncestors(
                ((MailTreeNode)obj).getSortKey());
            refreshNode(obj);
        } catch (Exception e)
        {
            ; // ignore
        }
    }

    /**
     * Gets the error message displayed for invalid
     * selection (e.g., attempting to select an
     * expandable node).
     * @return A simple error message.
     */
    protected final String getErrorMessage()
    {
        return UIRes.instance.getString("M_ERR_SELECT");
    }

    /**
     * Notifies the controlling tree component
     * that the underlying data has changed for
     * one node.
     * @param mtn The node that has changed.
     */
    protected final void refreshNode(TreeNode mtn)
    {
        if (mtn == null)
        {
            return;
        }
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        model.nodeChanged(mtn);
        tree.repaint();
    }

    public final void onTypeChanged(ItemEvent e)
    {
        if (!loading)
        {
            return;
        }
        if (e.getStateChange() != ItemEvent.SELECTED)
        {   // ignore de-selection events
            return;
        }
        final Object source = e.getSource();
        if (source == jobRadio)
        {
            jobCombo.setEnabled(true);
            onJobSelected();
        } else if (source == allRadio)
        {
            jobCombo.setEnabled(false);
            changeSource("");
        }
    }

    /**
     * Adds a popup menu to perform additional actions
     * on a node, or adds/removes a node from the list
     * for restore.
     * @param e The mouse event information.
     */
    public void onTreeMouse(MouseEvent e)
    {
        final TreePath path =
            tree.getPathForLocation(e.getX(), e.getY());
        if (path == null)
        {
            return;
        }
        final MailTreeNode obj = (MailTreeNode)path.getLastPathComponent();
        if (obj.isActionEnabled() == false)
        {
            return;
        }
        // Only an exact right-button mask opens a menu; a right click held with a modifier key
        // falls through to the left-click branch.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
        {
            if (obj.isExpandable())
            {
            	BackupManager.showInfoMessage(getTopLevelAncestor(), 
                    getErrorMessage());
            } else if (obj.isReadOnly())
            {
                // File menus are skipped in all-jobs mode, where the base path is empty.
                if ("".equals(session.getBasePath()))
                {
                    return;
                }
                // Status 1 means already selected and 0 means not selected; only status 3 enables
                // "select only".
                int status = obj.getStatusIndex();
                if (status == 1)
                {   // already selected
                    selectAllAction.setEnabled(false);
                }
                else
                {
                    selectAllAction.setEnabled(true);
                }
                if (status == 3)
                {
                    selectOnlyAction.setEnabled(true);
                }
                else
                {
                    selectOnlyAction.setEnabled(false);
                }
                if (status == 0)
                {   // not selected
                    deselectAllAction.setEnabled(false);
                }
                else
                {
                    deselectAllAction.setEnabled(true);
                }
                filePopup.setTargetNode(obj);
                filePopup.show(e.getComponent(), e.getX(), e.getY());
            }
            else
            {
                int status = obj.getStatusIndex();
                if (status == 0)
                {   // not selected
                    selectAction.setEnabled(true);
                }
                else
                {
                    selectAction.setEnabled(false);
                }
                if (status == 1)
                {   // already selected
                    deselectAction.setEnabled(true);
                }
                else
                {
                    deselectAction.setEnabled(false);
                }
                selectPopup.setTargetNode(obj);
                selectPopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        else
        {   // assume L-click
            // The first 16 pixels of the row count as the icon; clicks to the right of them do
            // nothing.
            int lineRight = tree.getPathBounds(path).x + 16;
            if (e.getX() < lineRight)
            {   // clicked on icon
                if (obj.isExpandable())
                {   // cannot be selected
                	BackupManager.showInfoMessage(getTopLevelAncestor(),
                    	getErrorMessage());
            		return;
                }
                selectItem(obj);
                return;
            }
            else return;
        }
    }

    public final void onJobComboChanged(ItemEvent e)
    {
        // Events fired while loadBackupSet fills the combo are ignored.
        if (!loading)
        {   // ignore event
            return;
        }
        else if (jobCombo.getItemCount() <= 0)
        {   // not loaded
            return;
        }
        Object selectedObj = jobCombo.getSelectedItem();
        if (!(selectedObj instanceof NameValuePair))
        {   // selection cleared
            return;
        }
        NameValuePair pair = (NameValuePair)selectedObj;
        changeSource(pair.getName());
    }

    // loads a class by name
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
