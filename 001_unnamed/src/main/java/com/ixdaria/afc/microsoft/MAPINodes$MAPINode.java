package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A node of a MAPINodes list: a server, a store or a folder, with its backslash path (starting
 * with the server name), its type and the name it is shown by.
 */
public class MAPINodes$MAPINode
{
	protected MAPINodes nodes;
	protected String sServer;
	protected String sPath;
	protected String sType;
	protected boolean bDir;
	protected String sDisplayName;
	/**
	 * This starts as "", and only user, folder and message nodes set it.
	 */
	protected String sUserDN = "";
	/**
	 * Only folder and message nodes set this; every other node keeps null.
	 */
	protected PT_BINARY entryID;

	/**
	 * The user DN and entry ID are not taken here; subclasses that have them assign them after
	 * super.
	 */
	public MAPINodes$MAPINode(MAPINodes nodes, String sServer, String sPath, String sType, boolean bDir, String sDisplayName)
	{
		this.nodes = nodes;
		this.sServer = sServer;
		this.sPath = sPath;
		this.sType = sType;
		this.bDir = bDir;
		this.sDisplayName = sDisplayName;
	}

	public final String getPath()
	{
		return sPath;
	}

	public final String getType()
	{
		return sType;
	}

	public final boolean isDir()
	{
		return bDir;
	}

	public final String getServerName()
	{
		return sServer;
	}

	public final String getDisplayName()
	{
		return sDisplayName;
	}

	/**
	 * The distinguished name of the mailbox user the node belongs to; "" for servers, stores and
	 * public folders.
	 */
	public final String getUserDN()
	{
		return sUserDN;
	}

	/**
	 * The entry ID in its string form; "" for a node without one.
	 */
	public final String getEntryID()
	{
		return (entryID == null) ? "" : entryID.toString();
	}

	public String toString()
	{
		return sDisplayName;
	}
}
