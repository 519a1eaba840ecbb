/*
 * Shows Exchange domains and their contents as a tree table. The constructor creates the table and
 * listeners, then reloadTree obtains the backup manager. initTable then builds a root from the
 * manager's top-level listing, installs the model and renderer, sets column widths and expands the
 * first child. iconFor maps node types to bundled icons, and disableTree/enableTree toggle the
 * tree together with a wait cursor.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ExchangeTreePanel extends TreeBrowserPanel
{
	protected TreeTable table;
	/**
	 * Replaced on every initTable call.
	 */
	protected RootNode rootNode = null;
	/**
	 * Null until reloadTree succeeds; createRootNode checks it and returns an empty root when it
	 * is null.
	 */
	protected MSExchangeMessageBackupManager backupManager = null;

	/**
	 * Loaded once, when the class initialises, from image resources on the classpath, and shared
	 * by every panel.
	 */
	protected static final Icon defaultIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_default.gif" ) );
	protected static final Icon domainIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_Domain.gif" ) );
	protected static final Icon mailboxStoreIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_MailboxStore.gif" ) );
	protected static final Icon publicFolderStoreIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_PublicFolderStore.gif" ) );
	protected static final Icon mailboxIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_Mailbox.gif" ) );
	protected static final Icon calendarIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fCalendar.gif" ) );
	protected static final Icon contactsIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fContacts.gif" ) );
	protected static final Icon deletedItemsIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fDeletedItems.gif" ) );
	protected static final Icon draftsIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fDrafts.gif" ) );
	protected static final Icon inboxIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fInbox.gif" ) );
	protected static final Icon journalIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fJournal.gif" ) );
	protected static final Icon junkIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fJunkE-mail.gif" ) );
	protected static final Icon notesIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fNotes.gif" ) );
	protected static final Icon outboxIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fOutbox.gif" ) );
	protected static final Icon sentItemsIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fSentItems.gif" ) );
	protected static final Icon tasksIcon = new ImageIcon( ExchangeTreePanel.class.getResource( "/image/node_exm_fTasks.gif" ) );

	public ExchangeTreePanel( BackupSet backupSet )
	{
		super( backupSet );
		scrollPane.getViewport().setBackground( Color.white );
		// The table must exist before reloadTree, which fills it through initTable.
		table = new TreeTable();
		addTableMouseListener();
		table.getTree().addTreeExpansionListener( new TreeExpansionHandler2( this ) );
		reloadTree();
	}

	protected final void reloadTree()
	{
		try
		{
			backupManager = MSExchangeMessageBackupManager.getInstance( new MSExchangeMessageBackupEvent() );
		}
		catch ( Exception e )
		{
			// On failure the error is shown and initTable is skipped, so this call installs no
			// tree model.
			BackupManager.showDialog( getTopLevelAncestor(), e.getMessage() );
			return;
		}

		initTable();
	}

	protected final RootNode createRootNode()
	{
		DomainTreeNode rootNode = new DomainTreeNode( this );

		if ( backupManager == null )
			return rootNode;

		try
		{
			// The empty path asks for the top-level entries; only those whose type matches the
			// domain type are added.
			Vector nodes = backupManager.list( "" );
			ExMessageNodes$Node node;
			String str;
			DomainTreeNode domainTreeNode;

			for ( int i = 0; i < nodes.size(); i++ )
			{
				node = ( ExMessageNodes$Node ) nodes.elementAt( i );
				if ( node.getType() == "DOMAIN_TYPE" )
				{
					str = node.getPath();
					domainTreeNode = new DomainTreeNode( this, node, domainIcon, str, true, true, false );
					// Children are loaded eagerly for each domain as it is added.
					domainTreeNode.loadChildren();
					rootNode.add( domainTreeNode );
				}
			}

			return rootNode;
		}
		catch ( Exception e )
		{
			// Any failure returns the root with the domains added before it, which may be none.
			return rootNode;
		}
	}

	/**
	 * Notify the tree model to refresh node.
	 * 
	 * @param node -
	 *            a tree node
	 */
	protected final void refreshNode( TreeNode node )
	{
		if ( node == null )
			return;

		// The node is only checked for null; the whole table model is told that its data changed.
		TableModel tableModel = table.getModel();
		if ( tableModel instanceof TreeTableModel )
		{
			( ( TreeTableModel )tableModel ).fireTableDataChanged();
		}
	}

	/**
	 * Get bundled icon for a particular type.
	 * 
	 * @param type -
	 *            type
	 * 
	 * @return icon.
	 */
	public static final Icon iconFor( String type )
	{
		// Null and unrecognised types fall back to defaultIcon. For example, "INBOX" gets
		// inboxIcon but "Inbox" gets defaultIcon, since equals is case-sensitive.
		if ( type == null )
			return defaultIcon;

		if ( "USR_ITEM_TYPE".equals( type ) )
			return defaultIcon;
		else if ( "PUBLIC_FILE_TYPE".equals( type ) )
			return defaultIcon;
		else if ( "DOMAIN_TYPE".equals( type ) )
			return domainIcon;
		else if ( "MBX".equals( type ) )
			return mailboxStoreIcon;
		else if ( "Public Folders".equals( type ) )
			return publicFolderStoreIcon;
		else if ( "USER_TYPE".equals( type ) )
			return mailboxIcon;
		else if ( "PUBLIC_FILE_TYPE".equals( type ) )
			return defaultIcon;
		// item folder type
		else if ( "CALENDAR".equals( type ) )
			return calendarIcon;
		else if ( "CONTACTS".equals( type ) )
			return contactsIcon;
		else if ( "DELETED_ITEMS".equals( type ) )
			return deletedItemsIcon;
		else if ( "DRAFTS".equals( type ) )
			return draftsIcon;
		else if ( "INBOX".equals( type ) )
			return inboxIcon;
		else if ( "JOURNAL".equals( type ) )
			return journalIcon;
		else if ( "JUNK".equals( type ) )
			return junkIcon;
		else if ( "NOTES".equals( type ) )
			return notesIcon;
		else if ( "OUTBOX".equals( type ) )
			return outboxIcon;
		else if ( "SENT_ITEMS".equals( type ) )
			return sentItemsIcon;
		else if ( "TASKS".equals( type ) )
			return tasksIcon;
		else
			return defaultIcon;
	}

	protected final void initTable()
	{
		rootNode = createRootNode();
		table.setTreeModel( new MailTreeModel( this, rootNode ) );
		table.setTreeCellRenderer( new NodeCellRenderer( this ) );
		// With auto-resize off, the columns keep these widths and the table may grow wider than
		// the viewport; the model must have at least four columns.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.getColumnModel().getColumn( 0 ).setMinWidth( 200 );
		table.getColumnModel().getColumn( 1 ).setMinWidth( 125 );
		table.getColumnModel().getColumn( 2 ).setMinWidth( 125 );
		table.getColumnModel().getColumn( 3 ).setMinWidth( 125 );
		setContent( table );

		// Auto expand the first child of root
		expandFirstChild( rootNode );
		// Column 0's preferred width is set to its 200 minimum after the content is set and the
		// first child expanded.
		table.getColumnModel().getColumn( 0 ).setPreferredWidth( 200 );
	}

	protected final void addListeners()
	{
	}

	protected final void addTableMouseListener()
	{
		table.addMouseListener( new TreeMouseHandler( this ) );
	}

	protected final void expandFirstChild( RootNode parentNode )
	{
		// Does nothing for a null or childless root; otherwise it expands only the first child,
		// which must itself be a RootNode.
		if ( parentNode == null || parentNode.getChildCount() <= 0 )
			return;

		RootNode firstItem = ( RootNode )parentNode.getFirstChild();
		table.getTree().expandPath( new TreePath( firstItem.getPath() ) );
	}

	protected final void disableTree()
	{
		// Both disableTree and enableTree do nothing while the tree is null.
		if ( table.getTree() == null )
			return;
		table.getTree().setEnabled( false );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
	}

	protected final void enableTree()
	{
		if ( table.getTree() == null )
			return;
		setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		table.getTree().setEnabled( true );
	}

}
