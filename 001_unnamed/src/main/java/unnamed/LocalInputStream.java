package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads a file of a local file system; reads are not journaled.
 */
class LocalInputStream extends FileInputStream
{
    LocalInputStream(LocalFileSystem fs, String path) throws FileNotFoundException
    {
        // Opens the path as given. A missing path or a folder throws FileNotFoundException.
        super(path);
    }
}
