package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * The first half of a Lotus Domino run as RunBackupSet runs it, BackupJob2 copying the server's
 * databases and archived transaction logs into the set's folder, in a process of its own with the
 * LotusJNI stand-in on java.library.path and the Domino data folder on PATH (where Notes finds
 * notes.ini); then whole runs by RunBackupSet, DATABASE then LOG, against the backup server
 * stand-in, and a restore. Its helpers serve LotusBackupTest and OracleBackupSetTest too.
 */
class DominoBackupTest {

    /**
     * Skips rather than fails when the server port or the native library is absent.
     */
    static void assumeStandIns() {
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null && new File("stubs/lotus/libLotusJNI.so").isFile(),
            "needs the stand-ins .ci/run builds and starts");
    }

    /** A setting home with the set "Notes" of TYPE of the stand-in's user LOGIN over the notes.ini. */
    static File home(File dir, String login, String type, File ini) throws Exception {
        // Appends to a file every test shares and nothing here truncates, so each test needs a
        // login of its own.
        FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
        users.write(login + " pw 0\n");
        users.close();
        File data = new File(dir, "home");
        new File(data, "config").mkdirs();
        PropertyConfigFile config = new PropertyConfigFile(new File(data, "config/config.sys"));
        config.setProtocol("http");
        // The port travels in the host.
        config.setHost("127.0.0.1:" + System.getenv("BACKUP_SERVER_PORT"));
        config.setId(login);
        config.setPassword("pw");
        config.save();
        // dir is the OBM home and data the setting home, the order the child's main receives them
        // in.
        AppContext context = new AppContext(dir.getPath(), data.getPath());
        Profile2 profile = new Profile2(context);
        profile.setName(login);
        profile.setDescription("pw");
        // the server's grant of Lotus databases (the profile's SendReport)
        profile.setSendReport(true);
        BackupSet set = new BackupSet(context);
        set.setBackupSetId("1001");
        set.setName("Notes");
        set.setApplicationType(type);
        // The set's domain name holds the path of notes.ini.
        set.setDomainName(ini.getPath());
        set.setDestinationDir(new File(dir, "copy").getPath());
        // Paths are TYPE/Data/ plus a name relative to the data folder; only these are copied, so
        // mail/other.nsf in the first test is not.
        set.getSelectedPaths().add(type + "/Data/names.nsf");
        set.getSelectedPaths().add(type + "/Data/mail/jo.nsf");
        profile.getBackupSets().add(set);
        // Written as UTF-8 XML to the profile file, where the child process reads it.
        FileOutputStream out = new FileOutputStream(context.getProfileFile());
        out.write(profile.toXml().getBytes("UTF-8"));
        out.close();
        return data;
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeded by size, so 4000 and 4001 bytes give different contents; the returned array is
        // what later asserts compare.
        new Random(size).nextBytes(content);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return content;
    }

    /** Runs a class's main with the LotusJNI stand-in and the data folder on PATH; its output. */
    static String run(File notes, String... command) throws Exception {
        String[] java = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.library.path=stubs/lotus",
            "-cp", "target/classes" + File.pathSeparator + "target/test-classes" + File.pathSeparator + "target/lib/*"};
        String[] all = new String[java.length + command.length];
        System.arraycopy(java, 0, all, 0, java.length);
        System.arraycopy(command, 0, all, java.length, command.length);
        ProcessBuilder run = new ProcessBuilder(all);
        // The data folder goes ahead of the inherited PATH.
        run.environment().put("PATH", notes.getPath() + File.pathSeparator + System.getenv("PATH"));
        // Merged with stderr and read to the end before waitFor, so a full pipe cannot stall the
        // child; the output serves as the failure message.
        run.redirectErrorStream(true);
        Process process = run.start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /** Restore -date=Current of the whole set NAME as its user runs it (HOME as ~/.obm); the folder restored to. */
    static File restore(File dir, File home, String name) throws Exception {
        File user = new File(dir, "user");
        user.mkdirs();
        // ~/.obm under the given user.home links to HOME; the file system must support symbolic
        // links.
        Files.createSymbolicLink(new File(user, ".obm").toPath(), home.toPath());
        File out = new File(dir, "restored");
        Process restore = CommandLineToolsTest.java("-Duser.home=" + user.getPath(), "unnamed.Restore", "-backupset=" + name,
            "-from=", "-to=" + out.getPath(), "-date=Current", "-all");
        String output = new String(restore.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, restore.waitFor(), output);
        return out;
    }

    /** In the child: RunBackupSet's Domino dump, BackupJob2 over set 1001 (OBM_HOME SETTING_HOME JOB). */
    public static void main(String[] args) throws Exception {
        AppContext context = new AppContext(args[0], args[1]);
        // The context is refreshed before the job is built.
        ObmCallInterface.refreshContext(context);
        // "1001" is the ID home gives the set; args[2] is the job, whose name becomes the copies'
        // suffix.
        new BackupJob2(context, "1001", args[2], "DATABASE", new BackupSetEvent()).run();
    }

    @Test
    void theDatabasesAndArchivedLogsAreCopiedUnderTheRunsTime(@TempDir File dir) throws Exception {
        assumeStandIns();
        File domino = new File(dir, "notesdata");
        byte[] names = write(new File(domino, "names.nsf"), 20000);
        write(new File(domino, "mail/other.nsf"), 300);
        // extent is S0000001, the only extent expected in the copy.
        byte[] extent = write(new File(domino, "logdir/S0000001.TXN"), 4000);
        write(new File(domino, "logdir/S0000002.TXN"), 4001);
        File ini = new File(domino, "notes.ini");
        Files.write(ini.toPath(), ("[Notes]\nDirectory=" + domino.getPath()
            + "\nTRANSLOG_Status=1\nTRANSLOG_Style=1\nTRANSLOG_Path=logdir\n").getBytes("UTF-8"));
        File data = home(dir, "domino1", "Lotus Domino", ini);

        // Arguments in main's order: OBM home, setting home, job.
        run(domino, "unnamed.DominoBackupTest", dir.getPath(), data.getPath(), "2024-01-02-03-04-05");
        // Copies sit under copy/1001 followed by the data folder's own path.
        File copy = new File(dir, "copy/1001" + domino.getPath());
        assertArrayEquals(names, Files.readAllBytes(new File(copy, "names.nsf.2024-01-02-03-04-05").toPath()));
        // Not among the selected paths, so not copied.
        assertFalse(new File(copy, "mail/other.nsf.2024-01-02-03-04-05").exists());
        // every extent but the one in use, then recycled
        assertArrayEquals(extent, Files.readAllBytes(new File(copy, "logdir/S0000001.TXN.2024-01-02-03-04-05").toPath()));
        assertFalse(new File(copy, "logdir/S0000002.TXN.2024-01-02-03-04-05").exists());
        // Recycled: gone from the data folder, while the newest extent stays.
        assertFalse(new File(domino, "logdir/S0000001.TXN").exists());
        assertTrue(new File(domino, "logdir/S0000002.TXN").exists());
    }

    @Test
    void aLogRunAfterTheDatabaseRunDeletesNothingOnTheServer(@TempDir File dir) throws Exception {
        assumeStandIns();
        File domino = new File(dir, "notesdata");
        write(new File(domino, "names.nsf"), 20000);
        write(new File(domino, "mail/jo.nsf"), 7000);
        write(new File(domino, "logdir/S0000001.TXN"), 4000);
        write(new File(domino, "logdir/S0000002.TXN"), 4001);
        File ini = new File(domino, "notes.ini");
        Files.write(ini.toPath(), ("[Notes]\nDirectory=" + domino.getPath()
            + "\nTRANSLOG_Status=1\nTRANSLOG_Style=1\nTRANSLOG_Path=logdir\n").getBytes("UTF-8"));
        File data = home(dir, "domino2", "Lotus Domino", ini);
        // the extents are recycled as they are backed up
        String[] files = {"names.nsf", "mail/jo.nsf", "notes.ini", "logdir/S0000001.TXN", "logdir/S0000002.TXN"};
        byte[][] contents = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            contents[i] = Files.readAllBytes(new File(domino, files[i]).toPath());
        }

        run(domino, "unnamed.RunBackupSet", dir.getPath(), "Notes", "DATABASE", data.getPath());
        // A third extent between the runs gives the LOG run a newer one; it is not among the files
        // checked.
        write(new File(domino, "logdir/S0000003.TXN"), 4002);
        run(domino, "unnamed.RunBackupSet", dir.getPath(), "Notes", "LOG", data.getPath());

        // The restore rebuilds the data folder's own path under the folder restored to.
        File restored = new File(restore(dir, data, "Notes"), domino.getPath());
        for (int i = 0; i < files.length; i++) {
            // files[i] names the file that differs.
            assertArrayEquals(contents[i], Files.readAllBytes(new File(restored, files[i]).toPath()), files[i]);
        }
    }
}
