package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A folder of a mailbox or of the public folders, with its entry ID, the time it was last modified
 * and its container class.
 */
public class MAPINodes$MAPIMessageNode
extends MAPINodes$MAPINode
{
	private long lLastModified;
	private String sContainerClass;

	public MAPINodes$MAPIMessageNode(MAPINodes nodes, String sServer, String sPath, String sType, String sUserDN, boolean bDir,
		PT_BINARY entryID, long lLastModified, String sContainerClass)
	{
		// The shown name is the part after the last backslash, passed through
		// ConvertSpeicalSepartorCharToNormal. A path with no backslash is used whole.
		super(nodes, sServer, sPath, sType, bDir, MAPINodes.ConvertSpeicalSepartorCharToNormal(sPath.substring(sPath.lastIndexOf('\\') + 1)));
		this.sUserDN = sUserDN;
		this.entryID = entryID;
		this.lLastModified = lLastModified;
		this.sContainerClass = sContainerClass;
	}

	public final long getLastModified()
	{
		return lLastModified;
	}

	public final String getContainerClass()
	{
		return sContainerClass;
	}
}
