package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Caches backup file indexes of the backup set file system. It inherits the
 * functionality of the <code>TimedCache</code> to periodically flush indexes
 * and remove idle ones from the cache.
 * <p>
 * The cache also enforces the maximum number of indexes kept in memory: when
 * more indexes are cached, idle indexes are removed.
 */
class BackupFileIndexCache extends TimedCache implements Runnable {

    /**
     * The parent backup set file system
     */
    private final BackupSetFileSystem fileSystem;

    /**
     * Map storing the file indexes, the key is the backup set ID and the path
     */
    private LruCacheMap indexes;

    /**
     * Number of index to keep in memory
     */
    private int capacity;

    private boolean stopped = false;

    /**
     * Construct a <code>BackupFileIndexCache</code> for a backup set file system
     * with specified maximum number of index to keep in memory.
     * 
     * @param bsfs the parent backup set file system
     * @param capacity the max number of index to keep in memory
     */
    public BackupFileIndexCache(
            BackupSetFileSystem bsfs, int capacity) {
        // 15 seconds for the timed cache
        super(15 * 1000);
        fileSystem = bsfs;
        // The map is built with five times capacity, e.g. capacity 20 gives 100. The in-memory
        // limit itself is enforced only by flushIdleIndexes.
        indexes = new LargeBuffer(capacity * 5);
        this.capacity = capacity;
    }

    /**
     * Retrieves the back file index from the cache. If the index requested is
     * not created before, a new instance of <code>BackupFileIndex2</code> for
     * the backup set ID and path will be created and inserted into the cache.
     * <p>
     * The index is acquired; the requester releases it through the
     * <code>releaseIndex</code> method.
     * 
     * @param backupSetId the backup set ID
     * @param path the path of the file
     * @return an instance of file index for the backup set ID and file path
     * @throws IOException when fail to get index file
     */
    public final synchronized BackupFileIndex2 getIndex(String backupSetId, String path)
            throws IOException {
        // The key pairs the set ID with the hex path, so the same path in two backup sets maps to
        // separate indexes. Every call acquires once and needs a matching releaseIndex.
        String cacheKey = buildCacheKey(backupSetId, path);
        BackupFileIndex2 index = (BackupFileIndex2) indexes.get(cacheKey);
        if (index != null) {
            // index is found, mark it acquired
            index.acquire();
            return index;
        }

        // index is not found, create one for adding to the cache with marking it acquired
        File indexFile = indexFileFor(backupSetId, path);
        // The new index is acquired before insertion, and both steps run under the cache lock, so
        // a flush never sees it unacquired.
        index =
                new BackupFileIndex2(
                        fileSystem, cacheKey, indexFile, backupSetId, path);
        index.acquire();
        indexes.put(cacheKey, index);
        return index;
    }

    /**
     * Releases the file index acquired through <code>getIndex</code>
     * 
     * @param index
     */
    public final synchronized void releaseIndex(BackupFileIndex2 index) {
        // Synchronized on the cache, so a release never interleaves with a flush pass.
        index.release();
    }

    /**
     * Flushes the indexes and removes the idle ones from the memory while
     * there are more indexes than the maximum number.
     */
    protected final synchronized void flushIdleIndexes() {
        // Iterates a snapshot so that removing entries from the map does not disturb the loop.
        Set snapshot = indexes.snapshot();
        // indexSize counts down with each removal, so eviction stops once the count reaches
        // capacity. E.g. capacity 10 with 13 unlocked indexes: three are evicted and ten stay.
        int indexSize = snapshot.size();
        for (Iterator i = snapshot.iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            BackupFileIndex2 index = (BackupFileIndex2) entry.getValue();

            // Locks the index to flush it to the disk
            synchronized (index) {
                try {
                    // The index is saved before any removal, so dirty data reaches disk before
                    // clear. If saving throws, the index stays in memory.
                    index.saveIfDirty();
                    // Index is flushed, delete it from memory if there are indexes
                    // resided in memory greater than the limit
                    if (indexSize > capacity && !index.isLocked()) {
                        String key = (String) entry.getKey();
                        indexes.remove(key);
                        index.clear();
                        indexSize--;
                    }
                } catch (Exception e) {
                    String message = "[{0}][BackupSetFileSystem.BackupFileIndexCache.doAction] Error flushing index, Key=''{1}'' Path=''{2}'' Exception=''{3}''";
                    Object[] args = new Object[] {

                                            e.getClass().getName(),
                                            index.getKey(),
                                            index.getIndexFile().getAbsolutePath(),
                                            e.getMessage() };

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flushes all index in the cache and clear the internal collection so that
     * no indexes would be resided in the cache for the next used session.
     */
    protected final synchronized void flushAllIndexes() {
        // Each index is cleared after its save attempt, whatever the outcome, and the map is
        // emptied afterward.
        for (Iterator i = indexes.snapshot().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            BackupFileIndex2 index = (BackupFileIndex2) entry.getValue();
            try {
                index.saveIfDirty();
            } catch (Exception e) {
                MessageFormat
                        .format(
                                "[{0}][BackupSetFileSystem.BackupFileIndexCache.removeAll] Error flushing index, Key=''{1}'' Path=''{2}'' Exception=''{3}''",
                                new Object[] {

                                        e.getClass().getName(),
                                        index.getKey(),
                                        index.getIndexFile().getAbsolutePath(),
                                        e.getMessage() });

                e.printStackTrace();
            }
            index.clear();
        }

        // Clear the map storing for next use also
        indexes.clear();
    }

    /**
     * The worker thread of the file system lives until stop, which writes every index out.
     */
    public final synchronized void run() {
        while (!stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public final void stop() {
        flushAllIndexes();
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    /**
     * Builds a cache key from the backup set ID and the hex form of the file
     * path, joined by the "+" sign.
     * 
     * @param backupSetId the backup set ID
     * @param path the file path
     * @return string concatenated from the backup set ID and file path by the
     *         "+" sign
     */
    private final String buildCacheKey(String backupSetId, String path) {
        StringBuffer cacheKey = new StringBuffer();
        cacheKey.append(backupSetId);
        cacheKey.append("+");
        cacheKey.append(BackupSetFileSystem.hexPathOf(fileSystem, path));

        return cacheKey.toString();
    }

    /**
     * Retrieves the file index file for the backup set ID and file path
     * 
     * @param backupSetId the backup set ID
     * @param path the file path, <i>null</i> if the root node index is requested
     * @return an instance of <code>File</code> pointing to the index file
     *         index.dat
     */
    private final File indexFileFor(String backupSetId, String path) {
        File backupSetDir = backupSetDirFor(backupSetId, path);
        return new File(backupSetDir, "index.dat");
    }

    /**
     * Retrieves the backup set directory which stores the content of the
     * backup set for the backup set ID and path
     * 
     * @param backupSetId the backup set ID
     * @param path the file path
     * @return an instance of <code>File</code> pointing to the backup set
     *         directory
     */
    private final File backupSetDirFor(String backupSetId, String path) {
        File backupSetsDir =
                new File(
                        BackupSetFileSystem.rootOf(fileSystem),
                        backupSetId);
        // A null or empty path maps to the "root" directory, e.g. <root>/<id>/root/index.dat; any
        // other path uses its hex form as the directory name.
        if (path == null || "".equals(path))
            return new File(backupSetsDir, "root");
        else
            return new File(backupSetsDir, BackupSetFileSystem.hexPathOf(fileSystem, path));
    }

}
