/*
 * Models one node of the backup-set tree, tagged with an integer type code that picks its icon.
 * Nodes below a set node walk up through their parents to the node holding the BackupSet, and read
 * its ID, application type and selected flag from there. Removals go through the owning panel's
 * DefaultTreeModel, so the tree view is told of each change.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class BackupTreeNode extends DefaultMutableTreeNode
{	
	/**
	 * Type code from the constructor: 0 stops the upward search, 100 marks a backup-set node, and
	 * 200 to 605 only choose icons; any other code gets a null icon.
	 */
	int type = -1;
	boolean selected = false;
	private final BackupSetTreePanel2 owner;
	
	public BackupTreeNode(BackupSetTreePanel2 treepanel2, Object obj, int i)
	{
		super(obj);
		owner = treepanel2;
		type = i;		
	}
	
	public final void setSelected(boolean b)
	{
		// Only a type-100 node keeps the flag; any other node passes the call to the node
		// findServerNode returns, and does nothing if that is null.
		if(type == 100)	// if its a backup set node
			selected = b;
		else
		{
			BackupTreeNode server = findServerNode();
			if(server != null)
				server.setSelected(b);
		}
	}	
	
	public final BackupTreeNode findServerNode()
	{		
		// Precondition: a node of any other type needs a type-0 node or a BackupSet-holding node
		// above it, or the walk reaches the root, whose null parent ends in a
		// NullPointerException.
		if(type == 0)
			return null;
		if(getUserObject() instanceof BackupSet)
			return this;
		BackupTreeNode parent = (BackupTreeNode)getParent();
		return parent.findServerNode();					
	}
	
	public final BackupSet getServerObject()
	{
		DefaultMutableTreeNode server = findServerNode();
		if(server == null)
			return null;
		else
			return (BackupSet)server.getUserObject();
	}
	
	public final String getDisplayName()
	{
		String s = "";
		BackupSet b = getServerObject();
		if(b == null)
			return s;
		else			
			return b.getBackupSetId();			
	}	
	
	public final String getProductName()
	{
		String s = "";
		BackupSet b = getServerObject();
		if(b == null)
			return s;
		else			
			return b.getApplicationType();							
	}	

	public final Icon getIcon()
	{
		Icon icon = null;
		switch(type)
		{
			case 0:
				icon = ProfilePanel.icon;
				break;

			case 100:
				// A selected set node gets an icon by its application type; "Microsoft Exchange
				// Mail (MAPI)" shares the Exchange Mail icon, and any unmatched name, including
				// the empty one returned when no set is found, falls to fileIcon.
				if(selected)
				{					
					String productType = getProductName();
					if("Lotus Domino".equals(productType))
						icon = BackupSetTreePanel2.lotusDominoIcon;
					else
							
					if("Lotus Notes".equals(productType))
							icon = BackupSetTreePanel2.lotusNotesIcon;
					else							
									
					if("Microsoft Exchange Server".equals(productType))
							icon = BackupSetTreePanel2.exchangeIcon;
					else
							
					if("Microsoft Exchange Mail".equals(productType))
							icon = BackupSetTreePanel2.exchangeMailIcon;							
					else

					if("Microsoft Exchange Mail (MAPI)".equals(productType))
							icon = BackupSetTreePanel2.exchangeMailIcon;							
					else

					if("Microsoft SQL Server".equals(productType))
							icon = BackupSetTreePanel2.mssqlIcon;
					else

					if("MySQL".equals(productType))
							icon = BackupSetTreePanel2.mysqlIcon;
					else

					if("Oracle Database Server".equals(productType))
							icon = BackupSetTreePanel2.oracleIcon;
					else

					if("System State".equals(productType))
							icon = BackupSetTreePanel2.systemStateIcon;
					else						
							icon = BackupSetTreePanel2.fileIcon;
				} else
				{					
					icon = tu.getIcon(getServerObject());
				}
				break;

			case 200:
				icon = SourceTreeTopPanel.getSourceIcon(getServerObject());
				break;

			case 300:
				icon = OptionsPanel.icon;
				break;

			case 400:
				icon = SchedulePanel.icon;
				break;

			case 500:
				icon = CommandToolPanel.cmdToolIcon;
				break;

			case 600:
				icon = RestorePanel.icon;
				break;

			case 601:
				icon = BackupPanel.icon;
				break;

			case 602:
				icon = LocalCopyPanel.icon;
				break;

			case 603:
				icon = ImportPanel.icon;
				break;

			case 604:
				icon = SqlPanel.icon;
				break;

			case 605:
				icon = RetentionPanel2.icon;
				break;
		}
		return icon;
	}

	public final int getType()
	{
		return type;
	}
	
	/**
	 * Goes through the tree model, which detaches the node and fires the removal event the tree
	 * view listens for; the node must still have a parent in that model.
	 */
	public final void removeFromParent()
	{
		((DefaultTreeModel)owner.tree.getModel()).removeNodeFromParent(this);
	}
	
	public final void removeAllChildren()
	{		
		BackupTreeNode child;
		// Each pass removes the current last child through the model, so the count drops by one
		// per pass and the loop ends at zero; every child must be a BackupTreeNode for the cast.
		while(getChildCount() > 0)
		{
			child = (BackupTreeNode)getLastChild();				
			child.removeFromParent();
		}				
	}
	
	// The names the tree panel and its delete button call.
	public final int getNodeType()
	{
		return getType();
	}

	public final BackupTreeNode getOwnerNode()
	{
		return findServerNode();
	}

	public final void setState(boolean b)
	{
		setSelected(b);
	}

}
