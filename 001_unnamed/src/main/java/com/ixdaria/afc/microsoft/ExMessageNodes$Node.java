package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A node of an ExMessageNodes list: its domain, its path ("domain/MBX/user/folder/..."), its type
 * and whether it is a folder.
 */
public class ExMessageNodes$Node
{
	protected ExMessageNodes nodes;
	protected String sDomain;
	protected String sPath;
	protected String sType;
	protected boolean bDir;

	public ExMessageNodes$Node(ExMessageNodes nodes, String sDomain, String sPath, String sType, boolean bDir)
	{
		this.nodes = nodes;
		this.sDomain = sDomain;
		this.sPath = sPath;
		this.sType = sType;
		this.bDir = bDir;
	}

	public final String getDomain()
	{
		return sDomain;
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

	public String toString()
	{
		// This is the part after the last '/', or the whole path when there is none:
		// "dom/MBX/user" shows as "user".
		return sPath.substring(sPath.lastIndexOf('/') + 1);
	}
}
