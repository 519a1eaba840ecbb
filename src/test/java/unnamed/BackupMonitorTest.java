/*
 * Writes one run's log through BackupMonitor into the data folder that AppContext names. It then
 * reads the log back with a fresh monitor built from the same set id and run name, and lists the
 * run names kept for a set. The run name is the log file's name, so a second run of the same set
 * adds a second name to the list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A backup run's log: written by the run, read back by the log viewer, listed per set. */
class BackupMonitorTest {

    @TempDir
    Path dir;

    @Test
    void aRunsLogIsWrittenReadBackAndListed() throws Exception {
        File home = Files.createDirectories(dir.resolve("home")).toFile();
        File data = Files.createDirectories(dir.resolve("data")).toFile();
        AppContext ctx = new AppContext(home.getPath(), data.getPath());

        // The arguments are the set id, then the run name that becomes the log file's name.
        BackupMonitor run = new BackupMonitor("1234", "2024-01-31-12-00-00", ctx);
        run.start();
        run.logInfo("started");
        run.addWarning("a file is gone");
        run.writeError("cannot read\nthis");
        run.stop();
        // This monitor is never started, yet logInfo alone leaves a log that the listing below
        // counts.
        new BackupMonitor("1234", "2024-02-01-08-30-00", ctx).logInfo("second run");

        // The log's path is data/log/BackupSet/<set id>/<run name>.log.
        assertEquals(new File(data, "log/BackupSet/1234/2024-01-31-12-00-00.log"), run.getMonitorFile());
        Vector entries = new BackupMonitor("1234", "2024-01-31-12-00-00", ctx).getLogEntries();
        assertEquals(3, entries.size());
        // Levels read back as four-letter tags in brackets, and the newline in the error message
        // reads back as a space.
        String[][] expected = {{"[info]", "started"}, {"[warn]", "a file is gone"}, {"[erro]", "cannot read this"}};
        for (int i = 0; i < expected.length; i++) {
            LogEntry e = (LogEntry) entries.get(i);
            assertEquals(expected[i][0], e.level);
            assertEquals(expected[i][1], e.message);
            // Every entry carries a 19-character time stamp.
            assertEquals(19, e.time.length());
        }
        Object[] names = BackupMonitor.listLogNames("1234", ctx).toArray();
        Arrays.sort(names);
        assertEquals(Arrays.asList("2024-01-31-12-00-00", "2024-02-01-08-30-00"), Arrays.asList(names));
        // A set with no logs gives an empty list, not a failure.
        assertEquals(0, BackupMonitor.listLogNames("9999", ctx).size());
    }
}
