/*
 * Tree node carrying a label and a type number: type 1 nodes hold a BackupSet whose icon comes
 * from tu, type 2 nodes show the domain icon, and other types have none.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class SourceTreeNode extends DefaultMutableTreeNode
{
	 
	private String label = "";
	private int nodeType = 0;
	private final SourceTreeView owner;

	public
	SourceTreeNode(SourceTreeView owner)
	{
		this.owner = owner;
	}

	public
	SourceTreeNode(SourceTreeView owner,Object userObject, String label, int type)
	{
		super(userObject);
		this.owner = owner;
		this.label = label;
		this.nodeType = type;
	}

	public
	final Icon getIcon()
	{
		switch (this.nodeType)
		{

			case 1:
				// Casts without checking, so a type 1 node must hold a BackupSet.
				return tu.getIcon((BackupSet)this.getUserObject());
			case 2:
				return ButtonActionHandler.domainIcon;
			default:
				return null;
		}
	}

	public
	final String getDisplayName()
	{
		// For a type 1 node holding a BackupSet, the backup set id replaces the label.
		if (this.nodeType == 1)
		{
			if (this.getUserObject() instanceof BackupSet)
			{
				return ( (BackupSet)this.getUserObject()).getBackupSetId();
			}
		}
		return this.label;
	}

	public
	final int getNodeType()
	{
		return this.nodeType;
	}

	public
	final String toString()
	{
		// Renderers that use toString show the label, not the display name.
		return this.label;
	}
}
