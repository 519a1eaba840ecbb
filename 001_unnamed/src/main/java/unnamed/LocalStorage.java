package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;

public abstract class LocalStorage
{

	private String         basePath;

	private static ObcRes resources = AppContext.getObcRes();

	public abstract String getRelativeName();

	public abstract void setTimestamp(long timestamp);

	public abstract void setVerified(boolean verified) throws BackupException;

	public LocalStorage(String basePath)
	{
		this.basePath = basePath;
	}

	public final String getBasePath()
	{
		return basePath;
	}

	public final String resolvePath(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}

		// Colons become underscores, so "C:\\a" maps to "C_\\a" under the base path.
		String tmp = StringUtil.replaceString(fileName, ":", "_");

		// The UNC path separator is an issue. Handle it specially here.
		if (tmp.startsWith("\\\\"))
		{
			// A leading "\\\\" becomes "__" plus the separator, e.g. "\\\\srv\\x" becomes
			// "__\\srv\\x".
			tmp = new StringBuffer().append("__").append(File.separator).append(tmp.substring(2)).toString();
		}

		// Any trailing separator is trimmed from the base so the join has exactly one.
		return new StringBuffer().append(StringUtil.trimSuffix(basePath, File.separator)).append(File.separator).append(tmp).toString();
	}

	public final String getFullPath2()
	{
		String path = getRelativeName();
		if (path == null || "".equals(path))
		{
			return "";
		}

		return resolvePath(path);
	}

	public final String getPathFor(String path)
	{
		if (path == null || "".equals(path))
		{
			return "";
		}

		// As File gives paths: an absolute path joined to the base would hold a doubled separator
		// ("base//data") that the comparisons with folders' paths never match.
		return new File(resolvePath(path)).getPath();
	}

}
