package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The output stream a restored file is written through.
 */
public class WindowsFileOutputStream extends FileOutputStream
{
	/**
	 * Opens like FileOutputStream(path): an existing file is truncated and a missing one is
	 * created.
	 */
	public WindowsFileOutputStream(String path) throws FileNotFoundException
	{
		super(path);
	}
}
