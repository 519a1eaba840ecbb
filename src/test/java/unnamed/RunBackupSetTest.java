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

    @Test
    void aMissingSettingHomeIsReported(@TempDir Path dir) {
        File missing = new File(dir.toFile(), "settings");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            RunBackupSet.main(new String[] {dir.toString(), "Documents", "", missing.getPath()});
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().contains(
            "[RunBackupSet.main] SETTING_HOME '" + missing.getAbsolutePath() + "' does not exist."), err.toString());
    }
}
