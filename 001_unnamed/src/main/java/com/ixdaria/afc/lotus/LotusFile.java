package com.ixdaria.afc.lotus;

import java.io.File;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A file or directory of a Notes/Domino data directory, as the native listing reports it:
 * its name relative to the data directory, its type ("$DIR" for a directory, "$NOTEFILE" for a
 * database), the description the listing gives, the time it was last modified and its full path.
 */
public class LotusFile
{
	public static final String DIR_TYPE = "$DIR";

	private String sName;
	private String sType;
	private String sDescription;
	private long lModified;
	private String sFullPath;

	public LotusFile(String sName, String sType, String sDescription, long lModified, String sFullPath)
	{
		this.sName = sName;
		this.sType = sType;
		this.sDescription = sDescription;
		this.lModified = lModified;
		this.sFullPath = sFullPath;
	}

	/**
	 * @return the name without its directories
	 */
	public final String getFileName()
	{
		// Only the last path element is kept, so "mail/a.nsf" gives "a.nsf".
		return new File(sName).getName();
	}

	/**
	 * @return the path relative to the data directory
	 */
	public final String getRelativeFilePath()
	{
		return sName;
	}

	public final String getFullPath()
	{
		return sFullPath;
	}

	public final String getType()
	{
		return sType;
	}

	/**
	 * @return the extension after the last dot of the name, without the dot; "" when there is none
	 */
	public final String getFileExtension()
	{
		String sFileName = getFileName();
		int iDot = sFileName.lastIndexOf('.');
		// "a.b.nsf" gives "nsf", and a name ending in a dot gives "".
		return (iDot < 0) ? "" : sFileName.substring(iDot + 1);
	}

	public final long getLastModified()
	{
		return lModified;
	}

	public final String getUserDescription()
	{
		return sDescription;
	}

	public final boolean isDir()
	{
		// The constant comes first, so a null type counts as not a directory.
		return DIR_TYPE.equals(sType);
	}

	public String toString()
	{
		return sFullPath;
	}
}
