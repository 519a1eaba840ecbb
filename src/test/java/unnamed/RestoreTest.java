/*
 * Runs the command-line Restore, and once the desktop restore command, against a set that was
 * backed up twice with a change to the folder in between. The @BeforeAll method builds one setting
 * home, points user.home at it through a .obm link, runs both backups and keeps a copy of the
 * folder's first state plus the first job's name. Each test then restores into its own folder
 * under the shared temp dir and compares the result file by file, with modification times, through
 * assertSame. Because the tests share that one home and its config, aWrongKeyIsRefused puts the
 * right key back before it returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Restore from the server stand-in, run as a user runs it, of a folder backed up twice (an
 * encrypted set, with in-file delta) and changed in between. The backups run by RunBackupSet
 * (FileBackupTest.Home).
 */
class RestoreTest {

    @TempDir
    static File dir;

    /**
     * Shared by every test: the setting home built once in backUpTwice, holding the set, its
     * config and its login on the server.
     */
    static FileBackupTest.Home home;
    static File src;
    /**
     * A copy of src as it stood after the first backup, which is what a restore of firstJob must
     * rebuild.
     */
    static File earlier;
    /**
     * Name of the oldest job folder on the server, passed as -date to restore the first backup's
     * state.
     */
    static String firstJob;
    /**
     * Read once at class load, before backUpTwice changes the property, so userHomeBack can put
     * the original value back.
     */
    static final String USER_HOME = System.getProperty("user.home");

    /**
     * Creates missing parent folders so that names such as "sub/big.bin" work, and sets the
     * modification time that assertSame later compares.
     */
    static File file(File parent, String name, byte[] data, long time) throws Exception {
        File f = new File(parent, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        f.setLastModified(time);
        return f;
    }

    /**
     * Loads config.sys, replaces set 1001's encryption setting with the given key, and saves it,
     * so the next Restore run decrypts with that key.
     */
    static void key(String key) throws Exception {
        PropertyConfigFile config = new PropertyConfigFile(new File(home.data, "config/config.sys"));
        config.load();
        config.setBackupSetting("1001", new BackupSetInfo(key, "AES", "CBC", "PKCS7Padding"));
        config.save();
    }

    @BeforeAll
    static void backUpTwice() throws Exception {
        // The nanoTime suffix gives each run a distinct name, so repeated runs do not meet earlier
        // data on the server.
        home = new FileBackupTest.Home(dir, "restore" + System.nanoTime(), 0);
        home.set.setMaxFileSize(1000);
        // With date code "I" the second run stores big.bin's change as a delta, which the check
        // after the second run confirms through home.stored.
        home.set.setDateCode("I");
        home.save(true);
        key("secret key");
        // Restore reads the setting home ~/.obm
        File user = new File(dir, "user");
        user.mkdirs();
        // Restore finds its settings under user.home, so a .obm link in a fresh folder makes it
        // read this home's data folder.
        Files.createSymbolicLink(new File(user, ".obm").toPath(), home.data.toPath());
        System.setProperty("user.home", user.getPath());
        src = home.src;

        // Seed 1 makes the 300,000 bytes the same on every run.
        byte[] big = new byte[300000];
        new Random(1).nextBytes(big);
        file(src, "a.txt", "first".getBytes("UTF-8"), 1500000000000L);
        file(src, "gone.txt", "deleted later".getBytes("UTF-8"), 1500000001000L);
        // rw------- is set only here, and the Current restore test checks that the restored
        // big.bin carries it.
        Files.setPosixFilePermissions(file(src, "sub/big.bin", big, 1500000002000L).toPath(),
            PosixFilePermissions.fromString("rw-------"));
        home.run("");
        earlier = new File(dir, "earlier");
        // The times are copied along with the bytes, so assertSame can compare this copy with a
        // restore of the first job.
        copy(src, earlier);

        // Keeps the two backup runs more than a second apart.
        Thread.sleep(1100);
        file(src, "a.txt", "second, longer".getBytes("UTF-8"), 1600000000000L);
        new File(src, "gone.txt").delete();
        // Only bytes 1000 to 1099 change in a 300,000-byte file, so the second job can send
        // big.bin as an in-file delta instead of the whole file.
        Arrays.fill(big, 1000, 1100, (byte) 7);
        file(src, "sub/big.bin", big, 1600000002000L);
        file(src, "sub/new.txt", "new".getBytes("UTF-8"), 1600000003000L);
        home.run("");
        assertTrue(home.stored(new File(src, "sub/big.bin").getPath(), "I") != null, "no delta uploaded");

        // BACKUP_SERVER_DATA must be set; null jobs would fail at the sort. The code relies on job
        // names sorting in run order, so the first entry is the first backup.
        String[] jobs = new File(System.getenv("BACKUP_SERVER_DATA"), home.login + "/sets/1001").list();
        Arrays.sort(jobs);
        firstJob = jobs[0];
    }

    @AfterAll
    static void userHomeBack() {
        System.setProperty("user.home", USER_HOME);
    }

    /**
     * Recursive: folders are rebuilt under to, and files are written through file() so each one
     * keeps its modification time.
     */
    static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory())
                copy(files[i], new File(to, files[i].getName()));
            else
                file(to, files[i].getName(), Files.readAllBytes(files[i].toPath()), files[i].lastModified());
        }
    }

    /** The restored folder holds exactly the files of the expected one, byte for byte, times kept. */
    static void assertSame(File expected, File restored) throws Exception {
        // Both listings are sorted before the compare because File.list gives no fixed order; a
        // missing or extra file fails here, before any contents are read.
        String[] names = expected.list();
        String[] got = restored.list();
        Arrays.sort(names);
        Arrays.sort(got);
        assertArrayEquals(names, got, restored.getPath());
        for (int i = 0; i < names.length; i++) {
            File e = new File(expected, names[i]);
            File r = new File(restored, names[i]);
            if (e.isDirectory()) {
                assertSame(e, r);
            } else {
                assertArrayEquals(Files.readAllBytes(e.toPath()), Files.readAllBytes(r.toPath()), r.getPath());
                assertEquals(e.lastModified(), r.lastModified(), r.getPath());
            }
        }
    }

    /**
     * Captures what Restore.main prints to System.out, so a test can look for a message, and puts
     * the old stream back in finally.
     */
    static String restore(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Restore.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void currentGivesTheNewestFilesAndAnEarlierJobTheEarlierOnes() throws Exception {
        File now = new File(dir, "now");
        // The restore recreates the source folder's own name under -to, so the files land in
        // now/src; -all replaces any file that is already there.
        restore("-backupset=Documents", "-from=" + src.getPath(), "-to=" + now.getPath(), "-date=Current", "-all");
        assertSame(src, new File(now, "src"));
        assertEquals("rw-------", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(now, "src/sub/big.bin").toPath())));

        File then = new File(dir, "then");
        // The first job's state has gone.txt and the old a.txt and big.bin but no sub/new.txt,
        // which is exactly the copy kept in earlier.
        restore("-backupset=Documents", "-from=" + src.getPath(), "-to=" + then.getPath(), "-date=" + firstJob, "-all");
        assertSame(earlier, new File(then, "src"));
    }

    @Test
    void aWrongKeyIsRefused() throws Exception {
        File out = new File(dir, "wrongKey");
        // The finally block below puts the right key back, because the other tests share this
        // config and run in no fixed order.
        key("not the key");
        try {
            String printed = restore("-backupset=Documents", "-from=" + src.getPath(), "-to=" + out.getPath(), "-date=Current",
                "-all");
            assertTrue(printed.contains(AppContext.getRes().getMessage("RESTORER_INCORRECT_KEY")), printed);
        } finally {
            key("secret key");
        }
        // Passes if a.txt was not written at all, or was written with contents other than the
        // backed-up ones.
        assertFalse(new File(out, "src/a.txt").exists()
            && Arrays.equals(Files.readAllBytes(new File(out, "src/a.txt").toPath()), Files.readAllBytes(new File(src, "a.txt").toPath())));
    }

    @Test
    void anExistingFileIsKeptWithNoneAndReplacedWithAll() throws Exception {
        File out = new File(dir, "overwrite");
        // A local a.txt with different contents and an old time, to see which mode keeps it.
        File a = file(out, "src/a.txt", "mine".getBytes("UTF-8"), 1000L);
        // -none keeps the existing a.txt but still restores files that are missing, as new.txt
        // shows.
        restore("-backupset=Documents", "-from=" + src.getPath(), "-to=" + out.getPath(), "-date=Current", "-none");
        assertEquals("mine", new String(Files.readAllBytes(a.toPath()), "UTF-8"));
        assertTrue(new File(out, "src/sub/new.txt").exists());
        restore("-backupset=Documents", "-from=" + src.getPath(), "-to=" + out.getPath(), "-date=Current", "-all");
        assertSame(src, new File(out, "src"));
    }

    @Test
    void onlyTheIncludedPathsAndNotTheExcludedOnes() throws Exception {
        File out = new File(dir, "sub");
        // Restoring only src/sub puts exactly one entry, "sub", in the target.
        restore("-backupset=Documents", "-from=" + new File(src, "sub").getPath(), "-to=" + out.getPath(), "-date=Current", "-all");
        assertSame(new File(src, "sub"), new File(out, "sub"));
        assertEquals(1, out.list().length);

        // the desktop program's restore of a selection with a path left out
        AppContext context = new AppContext(home.obm.getPath(), home.data.getPath());
        // The context is refreshed before the PathSet and the command are built on it.
        ObmCallInterface.refreshContext(context);
        PathSet selection = new PathSet(context, new BackupSetRef("Documents", "", "1001", "FILE"));
        selection.setBasePath("Current");
        // Everything under src is included except the sub folder, which is excluded.
        selection.getIncludedPaths().add(src.getPath());
        selection.getExcludedPaths().add(new File(src, "sub").getPath());
        File picked = new File(dir, "picked");
        // Unlike the command-line run, this restore puts a.txt directly in picked, with no src
        // folder between, and sub is left out.
        new OnlineRestoreCommand(context, selection, picked.getPath(), new ProgressCallback(), null).execute();
        assertArrayEquals(Files.readAllBytes(new File(src, "a.txt").toPath()), Files.readAllBytes(new File(picked, "a.txt").toPath()));
        assertFalse(new File(picked, "sub").exists());
    }
}
