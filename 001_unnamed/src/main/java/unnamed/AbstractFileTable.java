/*
 * Keeps records in one data file, reached through a DataFile, plus one CacheOwner for each entry
 * that getSegmentInfos returns. Each CacheOwner is bound to a file in the same directory, named
 * from the data file's base name and that entry's suffix. open builds and opens these objects.
 * insert appends a record and stores its offset under the record's column values, and search reads
 * those offsets back to load records. Every public method is synchronized on the table. Call open
 * before insert, search, list, delete, writeRecord or getLength, since index stays null until
 * reload runs.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * <b>Description</b>: A table of records stored in a data file, with one index file per indexed column.
 * 
 */
abstract class AbstractFileTable
    implements FileTable {
    private File file;
    private AbstractResponse recordFactory;
    private int blockSize;

    private String baseName;
    private DataFile index;
    private CacheOwner[] blocks;

    public AbstractFileTable(File file, AbstractResponse recordFactory, int blockSize)
        throws BackupException3 {

        this.file = file;
        this.recordFactory = recordFactory;
        this.blockSize = blockSize;

        String filename = file.getName();

        int pos = filename.lastIndexOf(".");

        // A name without a dot fails here because reload names each segment file from the part
        // before the last dot: for "users.dat", baseName is "users", and each segment file is
        // "users" followed by its info's suffix.
        if (pos == -1) {
            throw new BackupException3("No file extension for filename '" + filename + "'");
        }

        baseName = filename.substring(0, pos);
    }

    /**
     * Each call replaces index and blocks with new objects but opens none of them. A null from
     * getSegmentInfos becomes an empty array, so the loops over blocks then do nothing.
     */
    private final void reload() {
        index = new DataFile(file, blockSize, recordFactory);

        DescribedValue[] infos = getSegmentInfos();

        if (infos == null) {
            this.blocks = new CacheOwner[0];
            return;
        }

        this.blocks = new CacheOwner[infos.length];

        for (int i = 0; infos != null && i < infos.length; i++) {
            File seg = new File(file.getParentFile(), baseName + infos[i].getFileSuffix());

            blocks[i] = new CacheOwner(seg, infos[i]);
        }
    }

    /**
     * Going through reload means every open asks getSegmentInfos again and discards any earlier
     * DataFile and CacheOwner objects.
     */
    public final synchronized void open()
        throws EOFException {
        reload();

        index.open();

        for (int i = 0; blocks != null && i < blocks.length; i++) {
            blocks[i].open();
        }
    }

    /**
     * close runs first, so the objects about to be replaced are flushed and closed before open
     * builds new ones.
     */
    public final synchronized void reopen()
        throws EOFException {
        close();

        open();
    }

    /**
     * Calls sync on each CacheOwner, while commit calls their flush instead. Both flush the
     * DataFile, and the null checks let this run before open.
     */
    public final synchronized void flush() {
        if (index != null)
            index.flush();
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (blocks[i] != null)
                blocks[i].sync();
        }
    }

    /**
     * Flushing comes first so pending writes go out before the files close. The fields stay set
     * until the next open rebuilds them.
     */
    public final synchronized void close() {
        flush();

        if (index != null)
            index.close();
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (blocks[i] != null)
                blocks[i].close();
        }
    }

    /**
     * Only the first CacheOwner whose info equals indexInfo is used, and the method returns right
     * after it. With no match the list is empty. Offsets from the iterator are only candidates:
     * each record is loaded, and it is kept when its column value equals value exactly and it is
     * not marked deleted.
     */
    public final synchronized Collection search(DescribedValue indexInfo, String value)
        throws IOException {
        if (DEBUG)
            System.out.println(DateUtil.getTimestamp() + "[AbstractFileTable.get] " + value);

        Collection list = new ArrayList(1024);

        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (!blocks[i].getIndexInfo().equals(indexInfo))
                continue;

            int column = indexInfo.getColumnIndex();

            Iterator it = new IndexIterator(blocks[i], value);

            while (it.hasNext()) {
                long offset = ((Long) it.next()).longValue();

                AbstractResponse obj = (AbstractResponse) index.get(offset);

                String str = (String) obj.getValueAt(column);

                if (str != null && str.equals(value) && !obj.isDeleted())
                    list.add(obj);
            }
            return list;
        }
        return list;
    }

    public final synchronized void insert(ItemFactory object)
        throws IOException {
        if (DEBUG)
            System.out.println(DateUtil.getTimestamp() + "[AbstractFileTable.insert] " + object.toString());

        AbstractResponse obj = (AbstractResponse) object;
        // The record is appended first, so its offset is known before any CacheOwner stores it.
        long offset = index.add(obj);

        DescribedValue[] infos = getSegmentInfos();

        for (int i = 0; blocks != null && i < blocks.length; i++) {
            // blocks[i] and infos[i] are paired by position, so getSegmentInfos must return the
            // same entries in the same order as when open ran.
            String value = (String) obj.getValueAt(infos[i].getColumnIndex());

            blocks[i].put(value, offset);
        }
    }

    public final synchronized void delete(ItemFactory object)
        throws IOException {
        // Only the data file changes here. CacheOwner entries still point at the record, which is
        // why search checks isDeleted.
        index.delete((AbstractResponse) object);
    }

    public final synchronized Collection list()
        throws IOException {
        return index.list();
    }

    public final synchronized long writeRecord(long offset, AbstractResponse obj)
        throws IOException {
        return index.getNextRow(offset, obj);
    }

    public final synchronized void commit() {
        if (index != null)
            index.flush();
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (blocks[i] != null)
                blocks[i].flush();
        }
    }

    protected final synchronized long getLength() {
        return index.getEndOffset();
    }

    public abstract DescribedValue[] getSegmentInfos();

    public final void finalize()
        throws Throwable {
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (blocks[i] != null)
                blocks[i] = null;
        }
        index = null;

        super.finalize();
    }

    /**
     * These static accessors give other classes in the package read access to the private fields.
     */
    static final AbstractResponse getRecordFactory(AbstractFileTable abstractfiletable) {
        return abstractfiletable.recordFactory;
    }

    static final CacheOwner[] getBlocks(AbstractFileTable abstractfiletable) {
        return abstractfiletable.blocks;
    }

    static final DataFile getIndex(AbstractFileTable abstractfiletable) {
        return abstractfiletable.index;
    }
}
