package unnamed;

import com.ixdaria.afc.util.MacFileList$MacFile;
import com.ixdaria.afc.util.WinFileList$WinFile;

import java.io.File;

/**
 * A file found by a scan of the local disk (or of a local copy), stored in a tree as FileItem2
 * stores it: its full path, size (also as the original size, AOSIZE), last modified time and
 * permissions text (FPMIT) in the form the scan gives its folders: "OS=WINATTR=..SD=.." on
 * Windows, "OS=LINGID=..UID=..SD=.." on Linux, "OS=MACVERSION=..INFO=..FORK=" on a Mac.
 */
public class LocalFileEntry extends FileItem2
{
	public LocalFileEntry(File file)
	{
		this(file, file.getAbsolutePath());
	}

	public LocalFileEntry(File file, String path)
	{
		// A plain File carries no owner or attributes, so the permissions text is empty.
		this(path, file.length(), file.lastModified(), "");
	}

	public LocalFileEntry(LinuxFile file)
	{
		this(file, file.getPath());
	}

	public LocalFileEntry(LinuxFile file, String path)
	{
		// The mode is written in decimal: gid 100, uid 1000 and mode 0644 give
		// "OS=LINGID=100UID=1000SD=420".
		this(path, file.length(), file.getLastModified(), new StringBuffer().append("OS=LINGID=").append(file.getGid())
				.append("UID=").append(file.getUid()).append("SD=").append(file.getMode()).toString());
	}

	public LocalFileEntry(WinFileList$WinFile file, String path)
	{
		this(path, file.length(), file.getLastModified(), new StringBuffer().append("OS=WINATTR=").append(file.getFileAttr())
				.append("SD=").append(file.getSecurityDescriptor()).toString());
	}

	public LocalFileEntry(MacFileList$MacFile file, boolean withInfo)
	{
		this(file, file.getPath(), withInfo);
	}

	public LocalFileEntry(MacFileList$MacFile file, String path)
	{
		// When a path is given, the Mac info is always included.
		this(file, path, true);
	}

	private LocalFileEntry(MacFileList$MacFile file, String path, boolean withInfo)
	{
		// FORK= is always written empty. Without info, the text is empty.
		this(path, file.length(), file.getLastModified(), withInfo ? new StringBuffer().append("OS=MACVERSION=")
				.append(AppConfig.osVersion).append("INFO=").append(file.getFileInfo()).append("FORK=").toString() : "");
	}

	private LocalFileEntry(String path, long size, long lastModified, String permission)
	{
		// The size is passed twice, as the size and as the original size. The time goes in both as
		// text and as a number.
		super(path, (short) 0, true, false, size, Long.toString(lastModified), lastModified, 0L, 0L, 0L, 0L, "", "", "",
				"", "", "", permission, "", size, "");
	}
}
