package unnamed;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * BackupFileIndex locates the index file of a path prefix in a folder
 * derived from the CRC32 of that prefix.
 */
public class BackupFileIndex {
    /**
     * Always the string "7"; the argument 1 is only the buffer's starting capacity.
     */
    private static final String version = new StringBuffer(1).
            append(7).toString();
    private static final String currentVersion = version;
    private static final String fileSeparator = File.separator;
    private File rootDir;
    /**
     * Create a hash index instance for in the given root directory.
     */
    public BackupFileIndex(final File rootDir) {
        // The depth 5 is passed on, but the two-argument constructor ignores it.
        this(rootDir, 5);
    }

    /**
     * The depth argument is not used.
     */
    public BackupFileIndex(final File rootDir, final int depth) {
        this.rootDir = rootDir;
    }

    /**
     * Return the entries for the prefix whose type is "T" or which are included.
     *
     * @param backupSetId
     *            which backup set to poll.
     * @param prefix
     *            path prefix to filter.
     */
    public final List listEntries(final String backupSetId, final String prefix) {
        // A new index object is opened on every call; nothing is cached between calls.
        final BackupFileIndex3 index3 = findGroup(backupSetId, prefix);
        final List rv = new Vector(10);
        for (Enumeration iterator = index3.listByPrefix(prefix);
             iterator.hasMoreElements();) {
            final ChunkInfo entry = (ChunkInfo)iterator.nextElement();
            if ("T".equals(entry.getType()) || entry.isIncluded()) {
                rv.add(entry);
            }
        }
        return rv;
    }

    /**
     * Get the index file in the given folder.
     *
     * @param backupSetId
     *            backup set name
     * @param prefix
     *            path prefix
     * @return file instance
     */
    private final File indexFile(final String backupSetId, final String prefix) {
        final File subfolder = directoryFor(backupSetId, prefix);
        return new File(subfolder, "index.dat");
    }

    /**
     * Get the directory that holds the index file for that path prefix.
     *
     * @param backupSetId
     *            backup set to store in.
     * @param prefix
     *            file's prefix.
     * @return the folder hashed using CRC32, or "root" for an empty prefix.
     */
    private final File directoryFor(final String backupSetId, final String prefix) {
        final File backupSetDir = new File(rootDir, backupSetId);
        // A null or empty prefix never reaches toHexPath, so crc32Of's -1 result is not used on
        // this path.
        if (prefix == null || "".equals(prefix)) {
            return new File(backupSetDir, "root");
        }
        return new File(backupSetDir, toHexPath(prefix));
    }

    /**
     * Convert the prefix to hex.  The folders are organized in 4 levels,
     * one for each byte of the hash.
     *
     * @param prefix
     *            path prefix
     * @return a path string
     */
    private final String toHexPath(final String prefix) {
        final StringBuffer path = new StringBuffer(32);
        // The unsigned 32-bit CRC is split into four bytes, most significant first. For example, a
        // hash of 0x0A1B2C3D gives "0x0a/0x1b/0x2c/0x3d", with the platform separator between
        // levels.
        final long hash = crc32Of(prefix);
        final long a = hash >> 24 & 0xFF;
        final long b = hash >> 16 & 0xFF;
        final long c = hash >> 8 & 0xFF;
        final long d = hash & 0xFF;
        path.append("0x");
        // Pads to two hex digits so every level has the form "0x" plus two characters: 0x5 becomes
        // "0x05".
        if (a < 0x10) {
            path.append("0");
        }
        path.append(Long.toHexString(a)).append(fileSeparator);
        path.append("0x");
        if (b < 0x10) {
            path.append("0");
        }
        path.append(Long.toHexString(b)).append(fileSeparator);
        path.append("0x");
        if (c < 0x10) {
            path.append("0");
        }
        path.append(Long.toHexString(c)).append(fileSeparator);
        path.append("0x");
        if (d < 0x10) {
            path.append("0");
        }
        path.append(Long.toHexString(d));
        return path.toString();
    }

    /**
     * Calculate the CRC32 value for the given prefix.
     *
     * @param prefix prefix to hash
     * @return crc32 value, or -1 for an empty prefix.
     */
    private final long crc32Of(final String prefix) {
        if (prefix == null || "".equals(prefix)) {
            return -1L;
        }
        final CRC32 checksum = new CRC32();
        try {
            // The hash is over UTF-8 bytes, so prefixes differing only in case land in different
            // folders.
            checksum.update(prefix.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            System.err.println(new StringBuffer().
                    append("[BackupFile.getHashed]").
                    append(e.getMessage()).toString());
        }
        return checksum.getValue();
    }

    /**
     * Find the index for the given prefix.
     *
     * @param backupSet
     *            backup set name,
     * @param prefix
     *            prefix
     * @return the index of the prefix's folder.
     */
    private final BackupFileIndex3 findGroup(final String backupSet, final String prefix) {
        return openIndex(backupSet, prefix);
    }

    /**
     * Open an index in the group folder.
     *
     * @param backupSet backup set name
     * @param prefix    path prefix
     * @return group's index table
     */
    private final synchronized BackupFileIndex3 openIndex(final String backupSet, final String prefix) {
        final File indexFile = indexFile(backupSet, prefix);
        return new BackupFileIndex3(this, indexFile, backupSet);
    }
}
