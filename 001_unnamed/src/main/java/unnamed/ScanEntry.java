package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * What the receiver held of one path at the last scan (AbstractFileScanner). A directory is
 * named by its full path, a file (relative) by its name within its directory; children holds the
 * entries of a directory once the connection has listed it. The creation time is not kept.
 */
class ScanEntry
{
    final Vector<ScanEntry> children;
    final String name;
    final boolean skipped;
    final long modified;
    final long size;
    final boolean relative;

    /**
     * created is accepted but never stored.
     */
    ScanEntry(Vector<ScanEntry> children, String name, boolean skipped, long modified, long size,
              long created, boolean relative)
    {
        this.children = children;
        this.name = name;
        this.skipped = skipped;
        this.modified = modified;
        this.size = size;
        this.relative = relative;
    }

    /**
     * @return the child named by the given path, or null.
     */
    final ScanEntry findChild(String path)
    {
        // This is a linear scan with an exact, case-sensitive match, and the first match wins.
        // children must not be null, so it applies only to an entry whose children have been
        // listed.
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            ScanEntry child = (ScanEntry) i.next();
            // For a directory child, path must be the full path; for a relative file, just its
            // name.
            if (child.name.equals(path))
            {
                return child;
            }
        }
        return null;
    }
}
