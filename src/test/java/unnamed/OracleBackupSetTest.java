package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * An Oracle set run by RunBackupSet (BackupJob copies the database's files into the set's
 * folder, BackupSetRunner3 uploads them), in a process of its own against the Oracle stand-in of
 * stubs/oracle (the JDBC driver for the set's URL, over a database folder made here) and the
 * backup server stand-in.
 */
class OracleBackupSetTest {

    /**
     * The generator is seeded with the size, so files of equal size get the same bytes. That is
     * why control02.ctl is checked against control01.ctl's content, and why a log rewritten at a
     * new size differs from before.
     */
    static byte[] write(File file, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return content;
    }

    /** The bytes the server stand-in stored of the upload whose path ends so, or null. */
    static byte[] stored(File set, String end) throws Exception {
        // The server keeps each upload in a job folder as N.properties beside N.data. The first
        // match wins, and listFiles gives no order, so a path sent by both runs may come from
        // either job.
        File[] jobs = set.listFiles();
        for (int j = 0; jobs != null && j < jobs.length; j++) {
            File[] uploads = jobs[j].listFiles();
            for (int i = 0; uploads != null && i < uploads.length; i++) {
                if (!uploads[i].getName().matches("[0-9]+\\.properties")) {
                    continue;
                }
                Properties p = new Properties();
                InputStream in = new FileInputStream(uploads[i]);
                p.load(in);
                in.close();
                // Backslashes become slashes, so a path stored with either separator matches.
                if (p.getProperty("FILE_NAME", "").replace('\\', '/').endsWith(end)) {
                    return Files.readAllBytes(new File(jobs[j], uploads[i].getName().replace(".properties", ".data")).toPath());
                }
            }
        }
        return null;
    }

    @Test
    void theDataFilesControlFileAndArchivedLogsAreStoredOnTheServer(@TempDir File dir) throws Exception {
        // Skipped, not failed, when no server is running.
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null, "needs the backup server stand-in");
        // The stand-in, built against the Oracle driver's classes.
        File standIn = new File(dir, "standin");
        standIn.mkdirs();
        // This is null if target/lib is missing and empty if it holds no ojdbc jar; either way
        // driver[0] throws.
        File[] driver = new File("target/lib").listFiles((folder, name) -> name.startsWith("ojdbc"));
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, messages, messages, "-cp", driver[0].getPath(),
            "-d", standIn.getPath(), "stubs/oracle/OracleStandIn.java"), messages.toString());

        // The database ORCL: two tablespaces, USERS left in backup mode by a failed run.
        File oracle = new File(dir, "oracle");
        File data = new File(oracle, "oradata/ORCL");
        byte[] system = write(new File(data, "SYSTEM/system01.dbf"), 30000);
        byte[] users1 = write(new File(data, "USERS/users01.dbf"), 20000);
        byte[] users2 = write(new File(data, "USERS/users02.dbf"), 7000);
        byte[] control = write(new File(data, "control01.ctl"), 5000);
        write(new File(data, "control02.ctl"), 5000);
        byte[] oldLog = write(new File(oracle, "arch/ORCL_1.arc"), 3000);
        byte[] redo = write(new File(oracle, "redo/ORCL.log"), 4000);
        new File(oracle, "dbs").mkdirs();
        Files.write(new File(oracle, "dbs/initORCL.ora").toPath(), ("db_name = ORCL\ncompatible = 11.2.0\n"
            + "control_files = (" + new File(data, "control01.ctl") + ", " + new File(data, "control02.ctl") + ")\n"
            + "log_archive_dest = " + new File(oracle, "arch") + "\n").getBytes("UTF-8"));
        Files.write(new File(oracle, "dbs/ORCL.backup").toPath(), "USERS\n".getBytes("UTF-8"));

        // The user's setting home: the set "Sales" over ORCL at a port where nothing listens.
        String login = "oracle1";
        // Appended, so users that other tests added stay in the server's list.
        FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
        users.write(login + " pw 0\n");
        users.close();
        File home = new File(dir, "home");
        new File(home, "config").mkdirs();
        PropertyConfigFile config = new PropertyConfigFile(new File(home, "config/config.sys"));
        config.setProtocol("http");
        config.setHost("127.0.0.1:" + System.getenv("BACKUP_SERVER_PORT"));
        config.setId(login);
        config.setPassword("pw");
        config.save();
        AppContext context = new AppContext(dir.getPath(), home.getPath());
        Profile2 profile = new Profile2(context);
        profile.setName(login);
        // The description is what the profile reads back as its password (see ProfileSysTest).
        profile.setDescription("pw");
        BackupSet set = new BackupSet(context);
        set.setBackupSetId("2001");
        set.setName("Sales");
        set.setApplicationType("Oracle Database Server");
        set.setHostAddress("127.0.0.1");
        // setDbUser carries the port, as with 3306 in ProfileSysTest. Port 0 lets the system pick
        // a free one, which is released at once.
        ServerSocket free = new ServerSocket(0);
        set.setDbUser(Integer.toString(free.getLocalPort()));
        free.close();
        set.setInstanceName("ORCL");
        set.setUserName("system");
        set.setPassword("manager");
        set.setDestinationDir(new File(dir, "dump").getPath());
        set.getSelectedPaths().add("Oracle Database Server" + File.separator + "SYSTEM");
        set.getSelectedPaths().add("Oracle Database Server" + File.separator + "USERS");
        profile.getBackupSets().add(set);
        profile.saveTo(context.getProfileFile());

        String output = run(standIn, oracle, dir, home, "DATABASE");

        File stored = new File(System.getenv("BACKUP_SERVER_DATA"), login + "/sets/2001");
        assertArrayEquals(system, stored(stored, "/oradata/ORCL/SYSTEM/system01.dbf"), output);
        assertArrayEquals(users1, stored(stored, "/oradata/ORCL/USERS/users01.dbf"));
        assertArrayEquals(users2, stored(stored, "/oradata/ORCL/USERS/users02.dbf"));
        assertArrayEquals(control, stored(stored, "/oradata/ORCL/control01.ctl"));
        assertArrayEquals(control, stored(stored, "/oradata/ORCL/control02.ctl"));
        assertArrayEquals(oldLog, stored(stored, "/arch/ORCL_1.arc"));
        // the current log, archived by the run for the control file and for the logs
        assertArrayEquals(redo, stored(stored, "/arch/ORCL_2.arc"));
        assertArrayEquals(redo, stored(stored, "/arch/ORCL_3.arc"));
        // USERS taken out of backup mode, SYSTEM not left in it
        assertEquals("", new String(Files.readAllBytes(new File(oracle, "dbs/ORCL.backup").toPath()), "UTF-8").trim());
        assertFalse(new File(data, "control01.ctl.tmp.bak").exists());
        assertTrue(new File(oracle, "arch/ORCL_3.arc").exists());

        // The logs alone: the current log archived again, the logs since the last one backed up.
        byte[] redo2 = write(new File(oracle, "redo/ORCL.log"), 4500);
        output = run(standIn, oracle, dir, home, "LOG");
        assertArrayEquals(redo2, stored(stored, "/arch/ORCL_4.arc"), output);
        // Reloaded from disk, because the run wrote this setting in its own process.
        config = new PropertyConfigFile(new File(home, "config/config.sys"));
        config.load();
        assertEquals("ORCL_4.arc", config.getLastOraArchivedLogName());

        // The LOG run deleted nothing: the set as it stands gives back every copy and every log.
        File out = DominoBackupTest.restore(dir, home, "Sales");
        assertTrue(new File(out, "addTempFile.sql").isFile());
        String[] files = {"oradata/ORCL/SYSTEM/system01.dbf", "oradata/ORCL/USERS/users01.dbf", "oradata/ORCL/USERS/users02.dbf",
            "oradata/ORCL/control01.ctl", "oradata/ORCL/control02.ctl", "dbs/initORCL.ora",
            "arch/ORCL_1.arc", "arch/ORCL_2.arc", "arch/ORCL_3.arc", "arch/ORCL_4.arc"};
        for (int i = 0; i < files.length; i++) {
            // Restored files sit under their full original path inside the restore folder.
            assertArrayEquals(Files.readAllBytes(new File(oracle, files[i]).toPath()),
                Files.readAllBytes(new File(out, oracle.getPath() + "/" + files[i]).toPath()), files[i]);
        }
    }

    /** Runs RunBackupSet on the set in a process of its own with the stand-in; its output. */
    static String run(File standIn, File oracle, File dir, File home, String type) throws Exception {
        String[] java = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djdbc.drivers=OracleStandIn",
            "-Doracle.standin.home=" + oracle.getPath(), "-cp", standIn.getPath() + File.pathSeparator + "target/classes"
            + File.pathSeparator + "target/test-classes" + File.pathSeparator + "target/lib/*",
            "unnamed.RunBackupSet", dir.getPath(), "Sales", type, home.getPath()};
        // Errors are merged into the one stream, so reading it drains both and the child cannot
        // stall on a full pipe.
        Process run = new ProcessBuilder(java).redirectErrorStream(true).start();
        // Reads until the child closes its output, and only then waits for its exit code.
        String output = new String(run.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, run.waitFor(), output);
        return output;
    }
}
