package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the restore tab's backup set tree: a backup set (type 1), the text shown when there
 * is none (type 0), or the hidden root.
 */
class BackupSetTreeNode extends DefaultMutableTreeNode
{
	private final int type;

	BackupSetTreeNode(BackupSetTreePanel panel)
	{
		this(panel, null, 0);
	}

	BackupSetTreeNode(BackupSetTreePanel panel, Object item, int type)
	{
		super(item);
		this.type = type;
	}

	public final int getType()
	{
		return type;
	}

	public final String toString()
	{
		// A set shows its name, not BackupSet's toString.
		if (userObject instanceof BackupSet)
		{
			return ((BackupSet) userObject).getName();
		}
		// With no user object the label is "" rather than null.
		return userObject == null ? "" : userObject.toString();
	}
}
