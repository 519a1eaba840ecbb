package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the copies that the backups of a set write into its local folder. Each backup writes a
 * file under its path plus a suffix made from the backup time (".yyyy-MM-dd-HH-mm-ss"), so that
 * the folder holds the copies of several runs; at a given time, a path stands for its newest copy
 * not later than that time. Files without the suffix and folders stand for themselves.
 */
public class BackupFileTracker
{
    public static final String SUFFIX_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    /**
     * The dot plus the 19 characters of the format: 20.
     */
    private static final int SUFFIX_LENGTH = SUFFIX_FORMAT.length() + 1;

    // Entries found by the last scan, by the absolute path of the file on disk
    private HashMap scanned = new HashMap();

    /**
     * The suffix the copies of a backup at this time get.
     */
    public final String getFileSuffix(long time)
    {
        // The time is written only to the second, so two backups within the same second share one
        // suffix.
        return "." + DateUtil.formatDate(new Date(time), SUFFIX_FORMAT);
    }

    public final String createSuffix(long time) { return getFileSuffix(time); }
    public final String formatTimestamp(long time) { return getFileSuffix(time); }
    public final String getArchiveName(long time) { return getFileSuffix(time); }

    /**
     * Where the backup at this time writes its copy of the path.
     */
    public final String getTargetPath(String path, long time)
    {
        return path + getFileSuffix(time);
    }

    public final String getTempPath(String path, long time) { return getTargetPath(path, time); }

    /**
     * The entry of a file on disk: the path it stands for and its time.
     */
    public final BackupFileEntry getEntry(String filePath)
    {
        // After a scan, a file it listed gets the entry found then.
        BackupFileEntry entry = (BackupFileEntry) scanned.get(new File(filePath).getAbsolutePath());
        if (entry != null)
            return entry;
        File file = new File(filePath);
        long time = getSuffixTime(file.getName());
        // Not a backup copy: it stands for itself, with time 0.
        if (time < 0)
            return new BackupFileEntry(file, filePath, 0L);
        // The path loses its last 20 characters: the dot and the time.
        return new BackupFileEntry(file, filePath.substring(0, filePath.length() - SUFFIX_LENGTH), time);
    }

    /**
     * The newest copy of the path not later than the time, or null when there is none.
     */
    public final BackupFileEntry getEntry(String path, long time)
    {
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        // A root has no parent folder, so there are no copies to look in.
        if (dir == null)
            return null;
        Collection entries = listEntries(dir, time);
        String name = file.getName();
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            BackupFileEntry entry = (BackupFileEntry) i.next();
            // Names are enough here, since every entry listed is in the same folder.
            if (name.equals(new File(entry.getPath()).getName()))
                return entry;
        }
        return null;
    }

    /**
     * The entries of a folder at the time: its subfolders, and for each path the newest copy not
     * later than the time.
     */
    public final Collection listEntries(File dir, long time)
    {
        HashMap newest = new HashMap();
        ArrayList entries = new ArrayList();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                // Folders are listed whatever the time, with time 0.
                entries.add(new BackupFileEntry(files[i], files[i].getPath(), 0L));
                continue;
            }
            BackupFileEntry entry = getEntry(files[i].getPath());
            // A copy newer than the time did not exist yet at that time.
            if (entry.getTime() > time)
                continue;
            BackupFileEntry other = (BackupFileEntry) newest.get(entry.getPath());
            // A file without a suffix has time 0, so any suffixed copy up to the time wins over
            // it. On equal times, the first one seen stays.
            if (other == null || other.getTime() < entry.getTime())
                newest.put(entry.getPath(), entry);
        }
        entries.addAll(newest.values());
        return entries;
    }

    /**
     * Finds the entries under the folder at the time (with recursive, under its subfolders too),
     * so that getEntry gives back the entry of each file listed.
     */
    public final void scan(File root, long time, boolean recursive)
    {
        // Entries of an earlier scan are dropped first, so getEntry never mixes two scans.
        scanned.clear();
        scanFolder(root, time, recursive);
    }

    public final void prepare(File root, long time, boolean recursive) { scan(root, time, recursive); }
    public final void load(File root, long time, boolean recursive) { scan(root, time, recursive); }

    private final void scanFolder(File dir, long time, boolean recursive)
    {
        for (Iterator i = listEntries(dir, time).iterator(); i.hasNext();)
        {
            BackupFileEntry entry = (BackupFileEntry) i.next();
            // Only files are recorded. Folders are only walked, and only when recursive.
            if (entry.getFile().isDirectory())
            {
                if (recursive)
                    scanFolder(entry.getFile(), time, true);
            }
            else
            {
                scanned.put(entry.getFile().getAbsolutePath(), entry);
            }
        }
    }

    /**
     * Deletes the copies of the path up to the time (a folder with all it holds), so that the
     * path is gone at that time.
     */
    public final void removeEntry(String path, long time) throws IOException
    {
        File file = new File(path);
        // A folder is deleted whole, whatever the time.
        if (file.isDirectory())
        {
            if (!FileUtil.deleteAll(file))
                throw new IOException("Unable to delete " + path);
            return;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        File[] files = (dir == null) ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            BackupFileEntry entry = getEntry(files[i].getPath());
            // Copies newer than the time stay. A file of that name without a suffix has time 0, so
            // it is deleted whenever the time is not negative.
            if (files[i].isFile() && file.getName().equals(new File(entry.getPath()).getName())
                    && entry.getTime() <= time && !files[i].delete())
                throw new IOException("Unable to delete " + files[i].getPath());
        }
    }

    /**
     * The time in the suffix of the name, or -1 when the name has none.
     */
    private final long getSuffixTime(String name)
    {
        int pos = name.length() - SUFFIX_LENGTH;
        // A name of 20 characters or fewer cannot hold a base name and a suffix. An example is a
        // name that is only ".yyyy..." with nothing before it.
        if (pos <= 0 || name.charAt(pos) != '.')
            return -1;
        Date date = DateUtil.parseDate(name.substring(pos + 1), SUFFIX_FORMAT);
        // A tail that does not parse in the format counts as no suffix.
        return (date == null) ? -1 : date.getTime();
    }
}
