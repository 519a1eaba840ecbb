/*
 * Runs RunBackupSet over a Notes set and reads what the backup server wrote under
 * BACKUP_SERVER_DATA. The first test writes three databases and compares the stored bytes of the
 * chosen ones with the written files. The second test checks that a notes.ini without its [Notes]
 * line is refused with the text of LotusExpt$InvalidNotesIni. DominoBackupTest supplies the
 * helpers that write the files, build the settings home and start the run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.lotus.LotusExpt$InvalidNotesIni;

/**
 * A Lotus Notes set run by RunBackupSet as the README runs it, with the LotusJNI stand-in on
 * java.library.path and the Notes data folder on PATH (where Notes finds notes.ini), against the
 * backup server stand-in.
 */
class LotusBackupTest {

    /** The DATA stored of the file whose name ends so, or null. */
    static byte[] stored(String login, String name) throws Exception {
        // Uploads sit under <login>/sets/1001/<job folder>, one .properties and one matching .data
        // file each.
        File[] jobs = new File(System.getenv("BACKUP_SERVER_DATA"), login + "/sets/1001").listFiles();
        for (int j = 0; jobs != null && j < jobs.length; j++) {
            File[] events = jobs[j].listFiles();
            for (int i = 0; events != null && i < events.length; i++) {
                // Files whose names start with "job" describe the job rather than one upload, so
                // they are skipped.
                if (!events[i].getName().endsWith(".properties") || events[i].getName().startsWith("job")) {
                    continue;
                }
                Properties p = new Properties();
                InputStream in = new FileInputStream(events[i]);
                p.load(in);
                in.close();
                // Only uploads of TYPE "F" count. A missing FILE_NAME becomes "", which never ends
                // with a non-empty name. The leading slash in "/names.nsf" keeps, say,
                // "/mynames.nsf" from matching.
                if (p.getProperty("FILE_NAME", "").endsWith(name) && "F".equals(p.getProperty("TYPE"))) {
                    // The data shares the file's stem, so 5.properties goes with 5.data.
                    return Files.readAllBytes(new File(jobs[j], events[i].getName().replace(".properties", ".data")).toPath());
                }
            }
        }
        // Null means nothing matched, which the assertNull below relies on.
        return null;
    }

    @Test
    void theChosenDatabasesAreStoredOnTheServer(@TempDir File dir) throws Exception {
        DominoBackupTest.assumeStandIns();
        File notes = new File(dir, "notesdata");
        byte[] names = DominoBackupTest.write(new File(notes, "names.nsf"), 30000);
        byte[] mail = DominoBackupTest.write(new File(notes, "mail/jo.nsf"), 7000);
        // other.nsf is written but not chosen, so nothing of it may be stored.
        DominoBackupTest.write(new File(notes, "mail/other.nsf"), 500);
        File ini = new File(notes, "notes.ini");
        // This valid ini has the [Notes] line and points Directory at the data folder.
        Files.write(ini.toPath(), ("[Notes]\nDirectory=" + notes.getPath() + "\n").getBytes("UTF-8"));
        File data = DominoBackupTest.home(dir, "lotus1", "Lotus Notes", ini);

        // The arguments after the class name match those passed to main below: program folder, set
        // name, empty backup type, settings home.
        String output = DominoBackupTest.run(notes, "unnamed.RunBackupSet", dir.getPath(), "Notes", "", data.getPath());

        // The run's output is the failure message, so a failing run shows its log.
        assertArrayEquals(names, stored("lotus1", "/names.nsf"), output);
        assertArrayEquals(mail, stored("lotus1", "/mail/jo.nsf"), output);
        assertNull(stored("lotus1", "/other.nsf"));
    }

    @Test
    void anInvalidNotesIniIsRefused(@TempDir File dir) throws Exception {
        // Only the server port is checked here, not the further conditions assumeStandIns checks.
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null, "needs the server stand-in");
        File ini = new File(dir, "notes.ini");
        // This file has no [Notes] line, unlike the one written in the first test.
        Files.write(ini.toPath(), "Directory=/local/notesdata\n".getBytes("UTF-8"));
        File data = DominoBackupTest.home(dir, "lotus2", "Lotus Notes", ini);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // System.err is captured because the refusal is printed there; the finally block restores
        // it even if main throws.
        System.setErr(new PrintStream(err, true));
        try {
            RunBackupSet.main(new String[] {dir.getPath(), "Notes", "", data.getPath()});
        } finally {
            System.setErr(old);
        }
        // The expected text is built by the exception class itself for this ini path, so the
        // wording lives in one place.
        assertTrue(err.toString().contains(new LotusExpt$InvalidNotesIni(ini.getPath()).getMessage()), err.toString());
    }
}
