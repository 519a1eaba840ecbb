package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How a set's filter decides on a file (BackupFilter): 0 takes it in, 1 leaves it out, -1 leaves
 * it to the set's paths; the fourth argument (named isExclude) true takes in what matches.
 */
class FilterRulesTest {

    /**
     * The booleans after the mode: take in, give the others the opposite, match folder names,
     * match file names.
     */
    private static BackupFilter filter(File path, String mode, boolean takeIn, boolean others, boolean folders,
            boolean files, String pattern) {
        return new BackupFilter("f", path.getPath(), mode, takeIn, others, folders, files,
            new ArrayList(Arrays.asList(new String[] { pattern })));
    }

    private static File write(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "x".getBytes("UTF-8"));
        return f;
    }

    @Test
    void patternsMatchNamesByModeAndFolderNamesOnlyWhenAsked(@TempDir File dir) throws Exception {
        File logs = new File(dir, "logs");
        File logfile = write(logs, "logfile.txt");
        File mylog = write(logs, "mylog.txt");
        File built = write(logs, "build/out.o");
        File outside = write(dir, "other/logfile.txt");

        // "log*" with START_WITH matches logfile.txt but not mylog.txt; a file outside the
        // filter's folder gets -1 whatever its name.
        assertEquals(0, filter(logs, "START_WITH", true, false, false, true, "log*").getMatchResult(logfile));
        assertEquals(-1, filter(logs, "START_WITH", true, false, false, true, "log*").getMatchResult(mylog));
        assertEquals(-1, filter(logs, "START_WITH", true, false, false, true, "log*").getMatchResult(outside));
        // The same kind of match with take in false gives 1.
        assertEquals(1, filter(logs, "END_WITH", false, false, false, true, "*.txt").getMatchResult(mylog));
        assertEquals(1, filter(logs, "CONTAIN", false, false, false, true, "*ylo*").getMatchResult(mylog));
        // a Perl 5 pattern matches the whole name
        assertEquals(1, filter(logs, "CUSTOM", false, false, false, true, "my.*\\.txt").getMatchResult(mylog));
        // "log" covers only part of "logfile.txt", so it gives -1.
        assertEquals(-1, filter(logs, "CUSTOM", false, false, false, true, "log").getMatchResult(logfile));
        // a folder's name counts only for a filter on folders, and not the filter's own folder
        assertEquals(-1, filter(logs, "START_WITH", false, false, false, true, "build").getMatchResult(built));
        assertEquals(1, filter(logs, "START_WITH", false, false, true, false, "build").getMatchResult(built));
        // Here the filter's folder is build itself, so its name is not matched.
        assertEquals(-1, filter(built.getParentFile(), "START_WITH", false, false, true, false, "build").getMatchResult(built));
        // a sibling folder whose name starts with the filter's folder name is not under it
        File sibling = write(dir, "logs2/a.txt");
        assertEquals(-1, filter(logs, "END_WITH", false, false, false, true, "*.txt").getMatchResult(sibling));
        // A take-in filter does not count logs2 as its folder either.
        assertEquals(false, filter(logs, "END_WITH", true, false, false, true, "*.txt").isRelevantTo(sibling.getParentFile()));
    }

    @Test
    void theOthersGetTheOppositeAndTheDeepestFilterDecides(@TempDir File dir) throws Exception {
        File logs = new File(dir, "logs");
        File tmp = write(logs, "a.tmp");
        File txt = write(logs, "a.txt");
        File top = write(dir, "b.tmp");

        // With others on, a.tmp is taken in and a.txt, which misses the pattern, gets the
        // opposite, 1.
        BackupFilter onlyTmp = filter(logs, "END_WITH", true, true, false, true, "*.tmp");
        assertEquals(0, onlyTmp.getMatchResult(tmp));
        assertEquals(1, onlyTmp.getMatchResult(txt));
        // A leave-out filter with others on takes in a.txt.
        assertEquals(0, filter(logs, "END_WITH", false, true, false, true, "*.tmp").getMatchResult(txt));

        ArrayList filters = new ArrayList();
        // Both match .tmp; for logs/a.tmp the deeper one, on logs, leaves it out, while b.tmp
        // falls only under the one on dir.
        filters.add(filter(dir, "END_WITH", true, false, false, true, "*.tmp"));
        filters.add(filter(logs, "END_WITH", false, false, false, true, "*.tmp"));
        assertEquals(1, BackupFilter.resolveFilter(filters, tmp));
        assertEquals(0, BackupFilter.resolveFilter(filters, top));
        // a.txt matches neither filter, so the set's paths decide.
        assertEquals(-1, BackupFilter.resolveFilter(filters, txt));
        // a filter with no folder applies everywhere, and decides where it is the only one
        filters.clear();
        // new File("") gives the empty path.
        filters.add(filter(new File(""), "END_WITH", false, false, false, true, "*.tmp"));
        assertEquals(1, BackupFilter.resolveFilter(filters, top));
        // and adds no folder of its own to those a run reads
        BackupSet set = new BackupSet(new AppContext(dir.getPath(), dir.getPath()));
        set.getSelectedPaths().add(logs.getPath());
        set.getFilters().addAll(filters);
        // Only the selected folder; the filter's empty path adds none.
        assertEquals(Arrays.asList(new String[] { logs.getPath() }), set.getEffectivePaths());
    }
}
