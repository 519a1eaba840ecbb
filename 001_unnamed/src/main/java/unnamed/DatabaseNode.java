/*
 * A tree node for a database that also carries an instance name and a database object, both null
 * until their setters are called. A node whose user object is a File named tempdb, in any letter
 * case, reports itself as protected and shows no children.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr;

import java.io.File;

import javax.swing.Icon;

class DatabaseNode extends RootNode
{
	String instanceName;
	SQLServerMgr$SQLDataBase database;
	private final DatabasePanel parentFrame;
	
	public DatabaseNode(DatabasePanel parentFrame, Object obj, Icon icon, String name, boolean selected, boolean leaf)
	{
		super(parentFrame, obj, icon, name, selected, leaf);
		this.parentFrame = parentFrame;
		instanceName = null;
		database = null;
	}
	
	public final SQLServerMgr$SQLDataBase getDatabase()
	{
		return this.database;
	}
	
	public final void setDatabase(SQLServerMgr$SQLDataBase database)
	{
		this.database = database;
	}

	public final String getInstanceName()
	{
		return this.instanceName;
	}
	
	public final void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}
	
	public final int getVisibleChildCount()
	{
		// Hiding the children of tempdb means it never shows entries, whatever was added beneath
		// it.
		if(isTempDb())
		{
			return 0;
		}
		return super.getVisibleChildCount();
	}
	
	public final boolean isProtected()
	{
		if(isTempDb())
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public final boolean isTempDb()
	{
		// Only a File user object can match; any other object, or null, gives false. E.g. a File
		// named TempDB lowercases to tempdb and matches.
		if(userObject != null && userObject instanceof File)
		{
			if("tempdb".equals(((File)userObject).getName().toLowerCase()))
			{
				return true;
			}else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}
}
