/*
 * Runs RunBackupSet.main with arguments that stop it before any backup starts, and checks the
 * message each one writes to System.err. The cases are a setting home that does not exist, a set
 * name the config lacks, and a delta type the tool rejects.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What RunBackupSet reports before it runs anything. */
class RunBackupSetTest {

    /**
     * Captures System.err for one main call and puts the old stream back even if main throws.
     */
    static String errors(String... args) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            RunBackupSet.main(args);
        } finally {
            System.setErr(old);
        }
        return err.toString();
    }

    @Test
    void aMissingSettingHomeAnUnknownSetAndAWrongDeltaTypeAreReported(@TempDir Path dir) {
        File missing = new File(dir.toFile(), "settings");
        // The fourth argument is the setting home; this folder is never created, so the existence
        // check comes first.
        String err = errors(dir.toString(), "Documents", "", missing.getPath());
        assertTrue(err.contains(
            "[RunBackupSet.main] SETTING_HOME '" + missing.getAbsolutePath() + "' does not exist."), err);

        // With a config folder present, the run gets past the setting-home check to the set
        // lookup, which fails because no set is saved.
        assertTrue(new File(dir.toFile(), "config").mkdirs());
        err = errors(dir.toString(), "Documents", "", dir.toString(), "I");
        assertTrue(err.contains("[RunBackupSet.main] Cannot find backup set ''Documents''"), err);

        // "full" as the last argument gets a type error, where "I" above got as far as the set
        // lookup.
        err = errors(dir.toString(), "Documents", "", dir.toString(), "full");
        assertTrue(err.contains("Incompatible type."), err);
    }
}
