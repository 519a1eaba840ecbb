package com.ixdaria.afc.util;

import java.io.File;

/**
 * A file of a Mac listing, with its Finder information (set by MacUtil).
 */
public class MacFileList$MacFile extends File
{
	protected boolean dir;
	protected long lastModified;
	protected String fileInfo = "";

	/**
	 * isDir and lastModified are kept as given, not read from disk; fileInfo stays empty until it
	 * is set.
	 */
	public MacFileList$MacFile(String path, boolean isDir, long size, long lastModified)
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

	public final String getFileInfo()
	{
		return fileInfo;
	}
}
