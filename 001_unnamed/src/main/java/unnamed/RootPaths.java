package unnamed;

import java.io.File;

/**
 * The roots of the local file systems ("/" here, the drives on Windows) and their kind, numbered
 * as Windows numbers drive types.
 */
public class RootPaths
{
	public static final int DRIVE_UNKNOWN = 0;
	public static final int DRIVE_FIXED = 3;
	public static final int DRIVE_REMOTE = 4;

	public static final String[] getRoots()
	{
		File[] roots = File.listRoots();
		// File.listRoots may return null, which gives an empty array here.
		String[] paths = new String[roots == null ? 0 : roots.length];
		for (int i = 0; i < paths.length; i++)
			paths[i] = roots[i].getPath();
		return paths;
	}

	/**
	 * A root with its separator at the end: "C:" gives "C:\".
	 */
	public static final String normalizeRoot(String root)
	{
		// A root already ending in the separator stays as it is, so a second call changes nothing
		// and "/" stays "/".
		return root.endsWith(File.separator) ? root : root + File.separator;
	}

	/**
	 * A drive letter is a fixed drive, a UNC path a remote one; a Unix root has no drive type.
	 */
	public static final int getDriveType(String path)
	{
		// Two leading backslashes mark a UNC path. This is tested before the drive root.
		if (path.startsWith("\\\\"))
			return DRIVE_REMOTE;
		return FileUtil.getDriveRoot(path) != null ? DRIVE_FIXED : DRIVE_UNKNOWN;
	}

	/**
	 * The network path behind a mapped drive on Windows; the path itself elsewhere.
	 */
	public static final String getMappedPath(String path)
	{
		return AppConfig.isWindows ? new WindowsUtil().getUNC(path) : path;
	}

	/**
	 * Each of these is another name for the method it calls, with no behaviour of its own.
	 */
	public static final String[] listRoots() { return getRoots(); }
	public static final String[] getAllRoots() { return getRoots(); }
	public static final String[] getKnownRoots() { return getRoots(); }
	public static final String[] getRootPaths() { return getRoots(); }
	public static final String[] getPaths() { return getRoots(); }
	public static final String toRootPath(String root) { return normalizeRoot(root); }
	public static final String getRootPath(String root) { return normalizeRoot(root); }
	public static final int getRootType(String path) { return getDriveType(path); }
	public static final int getPathType(String path) { return getDriveType(path); }
	public static final String resolveDrive(String path) { return getMappedPath(path); }
}
