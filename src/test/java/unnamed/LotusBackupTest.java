package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.lotus.LotusExpt$InvalidNotesIni;

/**
 * A Lotus Notes set run by RunBackupSet as the README runs it, with the LotusJNI stand-in on
 * java.library.path and the Notes data folder on PATH (where Notes finds notes.ini), against the
 * backup server stand-in.
 */
class LotusBackupTest {

    /** A setting home with the set "Notes" of the stand-in's user LOGIN over the notes.ini. */
    static File home(File dir, String login, File ini) throws Exception {
        FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
        users.write(login + " pw 0\n");
        users.close();
        File data = new File(dir, "home");
        new File(data, "config").mkdirs();
        PropertyConfigFile config = new PropertyConfigFile(new File(data, "config/config.sys"));
        config.setProtocol("http");
        config.setHost("127.0.0.1:" + System.getenv("BACKUP_SERVER_PORT"));
        config.setId(login);
        config.setPassword("pw");
        config.save();
        AppContext context = new AppContext(dir.getPath(), data.getPath());
        Profile2 profile = new Profile2(context);
        profile.setName(login);
        profile.setDescription("pw");
        BackupSet set = new BackupSet(context);
        set.setBackupSetId("1001");
        set.setName("Notes");
        set.setApplicationType("Lotus Notes");
        set.setDomainName(ini.getPath());
        set.setDestinationDir(new File(dir, "copy").getPath());
        set.getSelectedPaths().add("Lotus Notes/Data/names.nsf");
        set.getSelectedPaths().add("Lotus Notes/Data/mail/jo.nsf");
        profile.getBackupSets().add(set);
        FileOutputStream out = new FileOutputStream(context.getProfileFile());
        out.write(profile.toXml().getBytes("UTF-8"));
        out.close();
        return data;
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return content;
    }

    /** The DATA stored of the file whose name ends so, or null. */
    static byte[] stored(String login, String name) throws Exception {
        File[] jobs = new File(System.getenv("BACKUP_SERVER_DATA"), login + "/sets/1001").listFiles();
        for (int j = 0; jobs != null && j < jobs.length; j++) {
            File[] events = jobs[j].listFiles();
            for (int i = 0; events != null && i < events.length; i++) {
                if (!events[i].getName().endsWith(".properties") || events[i].getName().startsWith("job")) {
                    continue;
                }
                Properties p = new Properties();
                InputStream in = new FileInputStream(events[i]);
                p.load(in);
                in.close();
                if (p.getProperty("FILE_NAME", "").endsWith(name) && "F".equals(p.getProperty("TYPE"))) {
                    return Files.readAllBytes(new File(jobs[j], events[i].getName().replace(".properties", ".data")).toPath());
                }
            }
        }
        return null;
    }

    @Test
    void theChosenDatabasesAreStoredOnTheServer(@TempDir File dir) throws Exception {
        File library = new File("stubs/lotus/libLotusJNI.so");
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null && library.isFile(), "needs the stand-ins .ci/run builds and starts");
        File notes = new File(dir, "notesdata");
        byte[] names = write(new File(notes, "names.nsf"), 30000);
        byte[] mail = write(new File(notes, "mail/jo.nsf"), 7000);
        write(new File(notes, "mail/other.nsf"), 500);
        File ini = new File(notes, "notes.ini");
        Files.write(ini.toPath(), ("[Notes]\nDirectory=" + notes.getPath() + "\n").getBytes("UTF-8"));
        File data = home(dir, "lotus1", ini);

        ProcessBuilder run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.library.path=" + library.getParent(), "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
            "unnamed.RunBackupSet", dir.getPath(), "Notes", "", data.getPath());
        run.environment().put("PATH", notes.getPath() + File.pathSeparator + System.getenv("PATH"));
        run.redirectErrorStream(true);
        Process process = run.start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, process.waitFor(), output);

        assertArrayEquals(names, stored("lotus1", "/names.nsf"), output);
        assertArrayEquals(mail, stored("lotus1", "/mail/jo.nsf"), output);
        assertNull(stored("lotus1", "/other.nsf"));
    }

    @Test
    void anInvalidNotesIniIsRefused(@TempDir File dir) throws Exception {
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null, "needs the server stand-in");
        File ini = new File(dir, "notes.ini");
        Files.write(ini.toPath(), "Directory=/local/notesdata\n".getBytes("UTF-8"));
        File data = home(dir, "lotus2", ini);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            RunBackupSet.main(new String[] {dir.getPath(), "Notes", "", data.getPath()});
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().contains(new LotusExpt$InvalidNotesIni(ini.getPath()).getMessage()), err.toString());
    }
}
