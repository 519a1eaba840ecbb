/*
 * A store of named entries kept in one file, backupFolder/name plus an extension, with ".sft" as
 * the default. BaseStore manages the storage itself. A single default index serves both name
 * lookups and key iteration. The entry count is costly to find, so it is cached, and every method
 * here that changes entries clears the cache.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class RecordStore extends BaseStore {

    /**
     * -1 means not yet counted. Methods that change the entries reset it to -1.
     */
    private int cachedSize = -1;
    /**
     * The only index. find, keyIterator and getIndexes all use it.
     */
    private Index defaultIndex = new IndexFileNaming(this);
    private Index indexes[] = {
        defaultIndex
    };

    public RecordStore(File location, String name)
            throws BackupException3 {
        // The constructor chain fills in defaults one step at a time: a SimpleFileTableEntry
        // prototype, then a bucket depth of 13, then the ".sft" extension. For example, ("mail")
        // opens mail.sft in that folder.
        this(location, name, ((FileTableEntry) (new SimpleFileTableEntry())));
    }

    public RecordStore(File backupFolder, String filterIndexerName,
            FileTableEntry prototype)
            throws BackupException3 {
        this(backupFolder, filterIndexerName, prototype, 13);
    }

    public RecordStore(File backupFolder, String storeFileName,
            FileTableEntry prototype, int bucketDepth)
            throws BackupException3 {
        this(backupFolder, storeFileName, prototype, bucketDepth, ".sft");
    }

    public RecordStore(File backupFolder, String storeFileName,
            FileTableEntry prototype, int bucketDepth, String extension)
            throws BackupException3 {
        super((new File(
                backupFolder,
                (new StringBuffer()).append(storeFileName).append(extension).
                toString())),
                prototype, bucketDepth);
    }

    // Counts the entries once and caches the result
    public final int size() {
        // The first call after a change walks every entry, so it costs time in proportion to the
        // number of entries. Later calls return the cached count.
        if (cachedSize == -1) {
            int sz = 0;
            for (Iterator itr = iterator(); itr.hasNext();) {
                itr.next();
                sz++;
            }

            cachedSize = sz;
        }
        return cachedSize;
    }

    /**
     * Does not use or fill the cache. It only checks whether a fresh iterator has a first entry.
     */
    public final boolean isEmpty() {
        return !iterator().hasNext();
    }

    public final Collection find(String recordName)
            throws IOException {
        return queryIndex(defaultIndex, recordName);
    }

    public final FileTableEntry createEntry(String name, String content)
            throws IOException {
        // The new entry is stored right away, and the cached count is cleared so size counts it.
        FileTableEntry rec = new SimpleFileTableEntry(name, content);
        storeEntry(rec);
        cachedSize = -1;
        return rec;
    }

    public final void updateEntry(String newName, FileTableEntry record)
            throws IOException {
        // The entry is renamed in memory before it is stored, so the renamed entry is what gets
        // written. A failed store still leaves the new name on the object.
        record.setName(newName);
        storeEntry(record);
        cachedSize = -1;
    }

    // The name the mail change lists (MailBackupScanner, MailBackupTask) give updateEntry.
    public final void add(String name, FileTableEntry record)
            throws IOException {
        updateEntry(name, record);
    }

    public final void removeEntry(FileTableEntry record)
            throws IOException {
        // The cache is cleared only after the delete returns. If the delete throws, the old count
        // is kept.
        deleteEntry(record);
        cachedSize = -1;
    }

    public final Iterator iterator() {
        // Each call makes a new iterator that starts from the beginning.
        return new RecordIterator(this);
    }

    public final Iterator keyIterator(String recordKey) {
        // Goes through the default index, returning only the rows that match recordKey.
        return new FileTableRowIterator(this, defaultIndex, recordKey);
    }

    public final Index[] getIndexes() {
        // Returns the internal array itself, so changes to it affect this store.
        return indexes;
    }
}
