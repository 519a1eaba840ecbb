/*
 * Directory-only Swing chooser that refuses to approve a path that does not exist, or, when a root
 * is set, a path outside that root. In either case it shows an error dialog and keeps the dialog
 * open. On Windows, getSelectedFile replaces the chosen path with a resolved one, so approval
 * checks and callers see the resolved location.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class RestrictedDirectoryChooser extends JFileChooser
{
	File root = null;
	String errorMessage = "Incorrect directory!";
	public RestrictedDirectoryChooser()
	{
		super(FileSystemView.getFileSystemView());
		this.setDialogTitle(UIRes.INSTANCE.getString("T_SelectDir"));
		this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		UiHelper.decorate(this);
	}
	public RestrictedDirectoryChooser(File root)
	{
		this();
		this.root = root;
	}
	public final void approveSelection()
	{
		File selectedFile = this.getSelectedFile();
		if(selectedFile != null)
		{
			// if the path does not exists.
			if(! selectedFile.exists())
			{
				JOptionPane.showMessageDialog (this, UIRes.INSTANCE.getFormattedString("MSG_ERR_PATH_NOT_EXIST", selectedFile.getPath()), UIRes.INSTANCE.getString("V_ERRO"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				if(this.root != null)
				{
					if(! this.isWithinRoot(selectedFile.getPath()))
					{
						JOptionPane.showMessageDialog (this, this.errorMessage, UIRes.INSTANCE.getString("V_ERRO"), JOptionPane.ERROR_MESSAGE);
						// Moves the view back to the root so the user starts again from the
						// allowed tree.
						this.setCurrentDirectory(this.root);

						return;
					}
				}
			}
		}
		super.approveSelection();
	}
	public final File getSelectedFile()
	{
		File file = super.getSelectedFile();

		if(file == null)
		{
			return null;
		}

		OsDetector.init();
		if(!AppContext.isWindows)
		{
			return file;
		}

		String path = file.getPath();
		// Takes a drive prefix such as D:\; only when it ends with a colon and backslash and the
		// drive type is 4 is the drive resolved.
		String rootDir = path.substring(0, 3);

		if(rootDir.endsWith(":\\") && RootPaths.getDriveType(rootDir) == 4)
		{
			String resolvedPath = RootPaths.resolveDrive(rootDir);
			if(resolvedPath != null)
			{
				// Joins the resolved drive text with everything after the first three characters
				// of the original path.
				resolvedPath=(new StringBuffer()).append(resolvedPath).append(
					path.substring(3)).toString();
				return new File(resolvedPath);
			}
		}

		WindowsUtil win = new WindowsUtil();
		// Paths not handled above go through getLinkTarget, and its result becomes the returned
		// file.
		String target = win.getLinkTarget(path);

		return new File(target);
	}
	public final boolean isWithinRoot(String path)
	{
		if(path == null || "".equals(path))
		{
			return false;
		}

		// A null or empty root gives false, so no path is within an unset root.
		if(this.root != null && (! "".equals(this.root.getPath())))
		{
			String rootPath = this.root.getPath();

			if(rootPath.endsWith(File.separator))
			{
				rootPath = rootPath.substring(0, rootPath.length() - 1);
			}

			// Matching ignores case and requires the root to end at a separator or at the end of
			// the path. With root C:\Data, the paths c:\data and C:\Data\x match, but C:\Database
			// does not. A trailing separator on the root is stripped first.
			if(path.toLowerCase().startsWith(rootPath.toLowerCase()))
			{
				if(path.length() == rootPath.length() || path.charAt(rootPath.length()) == File.separatorChar)
					return true;
				else
					return false;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
}
