package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A database of an SQL Server instance and its recovery model ("" when not read).
 */
public class SQLServerMgr$SQLDataBase
{
	private String sName;
	private String sMode;

	public SQLServerMgr$SQLDataBase(String sName, String sMode)
	{
		this.sName = sName;
		// The mode is stored as given; addSQLDataBase passes what the library reads.
		this.sMode = sMode;
	}

	public final String getDataBaseName()
	{
		return sName;
	}

	public final String getMode()
	{
		return sMode;
	}

	public String toString()
	{
		return sName;
	}
}
