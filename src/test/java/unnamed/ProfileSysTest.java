/*
 * Builds a profile holding three backup sets of different application types, saves it to the
 * context's profile file and reloads it through refreshContext. It then compares the whole XML
 * form and spot-checks values that are easy to lose: escaped characters, multi-line commands,
 * filter patterns, schedule days and the local-host flag. A changed flag is saved a second time to
 * see the change survive, and sets are looked up by ID and by name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** config/Profile.sys: the profile with its backup sets, written and loaded into the context. */
class ProfileSysTest {

    @Test
    void profileWithSetsOfSeveralTypesIsReadBackEqual(@TempDir Path dir) throws Exception {
        AppContext context = new AppContext(dir.toString(), dir.toString());
        Profile2 profile = new Profile2(context);
        profile.setName("alice");
        // Ampersand, angle brackets and double quotes must be escaped on writing and restored on
        // reading.
        profile.setDescription("p&ss <\"word\">");
        // 2^33 = 8589934592 lies past the int range, so the version survives only if it is written
        // and read as a long.
        profile.setVersion(1L << 33);
        profile.setDisplayName("Alice");
        profile.setTimeZone("GMT+08:00");
        profile.setExpiryDate(new Date(1700000000000L));
        profile.getContacts().add(new NamedEntry("1", "Alice", "alice@example.com"));

        BackupSet files = new BackupSet(context);
        files.setBackupSetId("1001");
        files.setName("Documents");
        files.setApplicationType("FILE");
        files.getSelectedPaths().add("/home/alice/docs");
        files.getDeselectedPaths().add("/home/alice/docs/tmp");
        files.getFilters().add(new BackupFilter("No temp", "/home/alice", "END_WITH", true, false, false, true,
            new ArrayList(Arrays.asList(new String[] {".tmp", ".bak"}))));
        files.getHistoryList().add(new Command("Dump", "PRE", "dump -f /tmp/db\nsync", "/tmp"));
        files.getTransferSettings().setEnabled(true);
        files.getTransferSettings().setPath("/mnt/copy");
        files.getTransferSettings().setOverlapEnabled(true);
        files.setRecursive(false);
        files.setMaxEntries(5);
        files.getCalendarSettings().setValue(1, "F");
        files.getScheduleInfo().setMonthName(0, "D");
        files.getBackupOptions().setMode("JOBS");
        files.getBackupOptions().setCount(30);
        files.getWeeklySchedules().add(new DatabaseSchedule("Weekly1", false, true, false, false, true, false, false, "21", "0", "-1"));
        files.setLocalHost(true);

        BackupSet mysql = new BackupSet(context);
        mysql.setBackupSetId("1002");
        mysql.setName("Shop database");
        mysql.setApplicationType("MySQL");
        mysql.setHostAddress("localhost");
        mysql.setDbUser("3306");
        mysql.setUserName("root");
        mysql.setPassword("secret");
        mysql.setDestinationDir("/var/tmp/mysql");
        mysql.getSelectedPaths().add("MySQL/shop");

        BackupSet oracle = new BackupSet(context);
        oracle.setBackupSetId("1003");
        oracle.setName("Ledger");
        oracle.setApplicationType("Oracle Database Server");
        oracle.setInstanceName("ORCL");
        oracle.setTimeoutSeconds(120);

        profile.getBackupSets().addAll(Arrays.asList(new BackupSet[] {files, mysql, oracle}));
        // In a fresh temporary directory the profile file's parent folder does not exist yet, so
        // it is made before saveTo writes the file.
        context.getProfileFile().getParentFile().mkdirs();
        profile.saveTo(context.getProfileFile());

        // The session checked below is what refreshContext loaded from disk, not the objects built
        // above.
        ObmCallInterface.refreshContext(context);
        Profile2 read = context.getSession();
        // Comparing the serialised forms covers every field written, so a field the loader drops
        // or alters fails here.
        assertEquals(profile.toXml(), read.toXml());
        assertEquals("p&ss <\"word\">", read.getPassword());
        BackupSet readFiles = read.getBackupSet("1001");
        assertEquals("dump -f /tmp/db\nsync", ((Command) readFiles.getHistoryList().get(0)).getCommand());
        assertEquals(".bak", ((BackupFilter) readFiles.getFilters().get(0)).getPatterns().get(1));
        // The flag set through setOverlapEnabled is read back through isSkipOffsite.
        assertTrue(readFiles.getTransferSettings().isSkipOffsite());
        DatabaseSchedule weekly = (DatabaseSchedule) readFiles.getWeeklySchedules().get(0);
        // The seven day flags given at construction map to indices 0 to 6 in order: the second and
        // fifth are true, so days 1 and 4 hold and days 0 and 5 do not.
        assertTrue(weekly.hasDay(1) && weekly.hasDay(4) && !weekly.hasDay(0) && !weekly.hasDay(5));
        // "Run scheduled backup on this computer": kept as this computer's name, cleared when unticked
        assertEquals(AppConfig.getHostName(), readFiles.getHostname());
        assertTrue(readFiles.isLocalHost());
        assertFalse(read.getBackupSet("1002").isLocalHost());
        // Unticking, saving and reloading must clear the flag on disk, not only in memory.
        readFiles.setLocalHost(false);
        read.saveTo(context.getProfileFile());
        ObmCallInterface.refreshContext(context);
        assertFalse(context.getSession().getBackupSet("1001").isLocalHost());

        // RunBackupSet takes a set's ID or its name.
        assertSame(context.getSession().getBackupSet("1001"), find(context, "1001"));
        assertSame(context.getSession().getBackupSet("1002"), find(context, "Shop database"));
        assertNull(find(context, "Photos"));
    }

    /**
     * Tries the text as an ID first and falls back to a name lookup, returning null when neither
     * matches, as with "Photos".
     */
    private static BackupSet find(AppContext context, String set) {
        BackupSet found = context.getSession().getBackupSet(set);
        return found != null ? found : context.getSession().lookupBackupSet(set);
    }
}
