package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * An SQL Server instance, by name; the default one is added for the host when none is listed for it.
 */
public class SQLServerMgr$SQLInstance
{
	private String sName;
	private boolean bDefault;

	public SQLServerMgr$SQLInstance(String sName, boolean bDefault)
	{
		this.sName = sName;
		this.bDefault = bDefault;
	}

	public final String getInstanceName()
	{
		return sName;
	}

	/**
	 * This is the only changeable field; the default flag stays as it was made.
	 */
	public final void setInstanceName(String sName)
	{
		this.sName = sName;
	}

	public final boolean isDefault()
	{
		return bDefault;
	}

	public String toString()
	{
		return sName;
	}
}
