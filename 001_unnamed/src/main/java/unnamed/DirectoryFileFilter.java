package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The filter of DirectoryChooserAction's chooser: it shows folders only.
 */
class DirectoryFileFilter extends FileFilter
{
	public final boolean accept(File f)
	{
		// Plain files never show; only entries that are folders pass.
		return f.isDirectory();
	}

	public final String getDescription()
	{
		// The description comes from the UI resources under T_SelectDir.
		return UIRes.U.getString("T_SelectDir");
	}
}
