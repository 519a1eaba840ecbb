package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of one folder listing (java.io.File and the platform listings' files) by
 * name, so a scan visits a folder's entries in alphabetical order.
 */
class NameComparator2 implements Comparator
{
    public final int compare(Object left, Object right)
    {
        // Case-sensitive name order; two files of the same name compare equal.
        return ((File) left).getName().compareTo(((File) right).getName());
    }
}
