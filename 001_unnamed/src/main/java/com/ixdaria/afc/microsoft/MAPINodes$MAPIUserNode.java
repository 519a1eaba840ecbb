package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * The mailbox of a user under the "Mailbox Store" node.
 */
public class MAPINodes$MAPIUserNode
extends MAPINodes$MAPINode
{
	public MAPINodes$MAPIUserNode(MAPINodes nodes, String sServer, String sPath, String sType, String sUserDN, String sDisplayName)
	{
		// A mailbox is always a folder and keeps a null entry ID.
		super(nodes, sServer, sPath, sType, true, sDisplayName);
		this.sUserDN = sUserDN;
	}
}
