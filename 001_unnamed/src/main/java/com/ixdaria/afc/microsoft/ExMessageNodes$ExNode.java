package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A domain, a store type ("MBX", "Public Folders") or a user mailbox node.
 */
public class ExMessageNodes$ExNode
extends ExMessageNodes$Node
{
	public ExMessageNodes$ExNode(ExMessageNodes nodes, String sDomain, String sPath, String sType, boolean bDir)
	{
		// The path comes before the type, in the base's order.
		super(nodes, sDomain, sPath, sType, bDir);
	}
}
