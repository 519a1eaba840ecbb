package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * An item of a mailbox or of the public folders (a folder when the flag is set), with its name and
 * the two IDs the store gives it.
 */
public class ExMessageNodes$ExMessageNode
extends ExMessageNodes$Node
{
	protected String sName;
	protected String sUID;
	protected String sRID;

	public ExMessageNodes$ExMessageNode(ExMessageNodes nodes, String sDomain, String sName, String sType, String sPath, boolean bDir, String sUID, String sRID)
	{
		// The base takes the path before the type, which is the reverse of this constructor's
		// order.
		super(nodes, sDomain, sPath, sType, bDir);
		this.sName = sName;
		this.sUID = sUID;
		this.sRID = sRID;
	}

	public final String getName()
	{
		return sName;
	}

	public final String getId()
	{
		// The UID is returned here, and the RID has its own getter.
		return sUID;
	}

	public final String getRID()
	{
		return sRID;
	}
}
