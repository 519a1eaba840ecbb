/*
 * Contract for an entry in a backup file tree: its name, path, type, size and time, its parent
 * store, listing and iterating its children, and copying or writing its metadata.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public interface FileEntry {

    String getName();

    RecordStore getParent();

    void writeTo(BackupFileInfo itemmetadata) throws IOException;

    void copyFrom(FileEntry fileentry) throws IOException;

    Collection listChildren() throws IOException;

    Iterator iterator();

    int getCount();

    String getPath();

    String getType();

    void setPath(String s);

    long getSize();

    long getTime();
}
