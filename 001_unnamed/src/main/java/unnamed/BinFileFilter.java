package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the help file among the files of APPLICATION_HOME/bin: a compiled help file (.chm) on
 * Windows, a help book (.help) on Mac.
 */
class BinFileFilter implements FileFilter
{
	BinFileFilter(MainFrame frame)
	{
	}

	public final boolean accept(File file)
	{
		String name = file.getName().toLowerCase();
		// On Windows only a plain file passes.
		if (AppConfig.isWindows)
			return file.isFile() && name.endsWith(".chm");
		// On Mac a .help entry need not be a plain file, so a folder passes too; on other systems
		// nothing matches.
		return AppConfig.isMac && name.endsWith(".help");
	}
}
