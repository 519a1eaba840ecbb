package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A server, storage group, database or end point of the Exchange organisation.
 */
public class MSExchangeBackupManager$Node
{
	private String sName;
	private String sType;
	private String sPath;
	private boolean bDir;

	/**
	 * bDir is false only for database nodes, as addNode sets it.
	 */
	public MSExchangeBackupManager$Node(String sName, String sType, String sPath, boolean bDir)
	{
		this.sName = sName;
		this.sType = sType;
		this.sPath = sPath;
		this.bDir = bDir;
	}

	public final String getName()
	{
		return sName;
	}

	public final String getType()
	{
		return sType;
	}

	public final String getPath()
	{
		return sPath;
	}

	public final boolean isDir()
	{
		return bDir;
	}

	public String toString()
	{
		// Only the name is shown; the path tells apart nodes with equal names.
		return sName;
	}
}
