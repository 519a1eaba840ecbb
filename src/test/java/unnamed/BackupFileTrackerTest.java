/*
 * Checks that BackupFileTracker gives one source path a copy file per run time through
 * getTargetPath. A path and a time resolve to the newest copy no later than that time, and a
 * copy's file maps back to its source path. The test also lists the copies in a folder and removes
 * them one at a time.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The copies of several runs in a set's local folder: which one a path stands for at a time, and removal. */
class BackupFileTrackerTest {

    /**
     * The two run times are one hour, or 3,600,000 ms, apart.
     */
    private static final long RUN1 = 1700000000000L;
    private static final long RUN2 = RUN1 + 3600000L;

    @Test
    void aPathStandsForItsNewestCopyNotLaterThanTheTime(@TempDir Path dir) throws Exception {
        BackupFileTracker tracker = new BackupFileTracker();
        String db = new File(dir.toFile(), "names.nsf").getPath();
        File first = new File(tracker.getTargetPath(db, RUN1));
        File second = new File(tracker.getTargetPath(db, RUN2));
        assertTrue(first.createNewFile());
        assertTrue(second.createNewFile());
        // The subfolder sits beside the copies, so a listing size of 2 shows that folders are not
        // counted as entries.
        assertTrue(new File(dir.toFile(), "sub").mkdir());

        assertNull(tracker.getEntry(db, RUN1 - 1));
        // A time one millisecond before the second run still resolves to the first run's copy.
        assertEquals(first, tracker.getEntry(db, RUN2 - 1).getFile());
        assertEquals(second, tracker.getEntry(db, RUN2).getFile());
        assertEquals(db, tracker.getEntry(second.getPath()).getPath());

        Collection entries = tracker.listEntries(dir.toFile(), RUN2);
        assertEquals(2, entries.size());

        // Removing at RUN2 - 1 removes the first copy's file from disk and leaves the second copy
        // in place.
        tracker.removeEntry(db, RUN2 - 1);
        assertFalse(first.exists());
        assertTrue(second.exists());
        tracker.removeEntry(db, RUN2);
        assertNull(tracker.getEntry(db, RUN2));
    }
}
