package com.ixdaria.afc.util;

import java.io.File;

/**
 * A file of a Windows listing, with its attributes and security descriptor (set by WindowsUtil).
 */
public class WinFileList$WinFile extends File
{
	protected boolean dir;
	protected long lastModified;
	protected int fileAttr;
	protected String securityDescriptor = "";

	/**
	 * isDir and lastModified are kept as given, not read from disk; the attributes are 0 and the
	 * descriptor is empty until they are set.
	 */
	public WinFileList$WinFile(String path, boolean isDir, long size, long lastModified)
	{
		super(path);
		this.dir = isDir;
		this.lastModified = lastModified;
	}

	public final boolean isDir()
	{
		return dir;
	}

	public final long getLastModified()
	{
		return lastModified;
	}

	public final int getFileAttr()
	{
		return fileAttr;
	}

	public final String getSecurityDescriptor()
	{
		return securityDescriptor;
	}
}
