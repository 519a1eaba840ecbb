/*
 * Lets the user pick a directory for a path field. A single chooser is built on first use and
 * shared by all instances through a static field. onChangeClicked opens it at the nearest existing
 * ancestor of the current path, or at the user home if none exists. The path is stored and the
 * event fired only when an approved selection differs from the field's text.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class DirectoryChooserAction extends FileChooserPanel
{
	protected static JFileChooser fileChooser = null;

	protected static final JFileChooser getChooser()
	{
		if (fileChooser == null)
		{
			fileChooser = new RestrictedDirectoryChooser();
			DirectoryFileFilter directoryfilefilter = new DirectoryFileFilter();
			fileChooser.addChoosableFileFilter(directoryfilefilter);
			fileChooser.setDialogTitle(UIRes.U.getString("T_SelectDir"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			UiHelper.configure(fileChooser);
		}

		return fileChooser;
	}
	final void onChangeClicked(ActionEvent actionevent)
	{
		JFileChooser jfilechooser = getChooser();
		jfilechooser.setDialogTitle(initialDir);

		File file = new File(getPath());

		// The loop climbs parent by parent until it finds a folder that exists. A relative path
		// with no existing ancestor ends at null.
		while (!file.exists())
		{
			file = file.getParentFile();

			if (file == null)
			{
				break;
			}
		}

		if (file == null)
		{
			file = new File(System.getProperty("user.home"));
		}

		jfilechooser.setCurrentDirectory(file);

		int i = jfilechooser.showDialog(this, UIRes.U.getString("B_OK"));
		// 0 is JFileChooser.APPROVE_OPTION. Cancelling or closing the dialog leaves the path
		// unchanged.
		if (i != 0)
		{
			return;
		}
		try
		{
			// The canonical form keeps an equivalent spelling of the same folder from firing a
			// change.
			String path = jfilechooser.getSelectedFile().getCanonicalPath();

			if (!pathField.getText().equals(path))
			{
				setPath(path);
				pathHolder.fireEvent(path);
			}
		}
		catch (Exception exception)
		{
			BackupManager.showDialog(getTopLevelAncestor(), exception.getMessage());
		}
	}
}
