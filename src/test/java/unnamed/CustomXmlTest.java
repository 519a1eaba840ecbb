/*
 * Writes a custom.xml naming a backup server, two hidden menu items and one hidden language. It
 * loads the file into BsetRestrictions and checks each flag and server value. A second instance,
 * over a file that does not exist, shows the defaults.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** custom.xml as SettingsXmlHandler reads it into BsetRestrictions. */
class CustomXmlTest {

    @Test
    void onlyWhatCustomXmlTurnsOnIsHidden(@TempDir Path home) throws Exception {
        File file = home.resolve("custom.xml").toFile();
        // The server's protocol, host and port are attributes of backup-server, while menu and GUI
        // carry the hide flags.
        Files.write(file.toPath(), ("<custom><backup-server protocol=\"https\" hostname=\"backup.example\" port=\"8443\"/>"
            + "<menu hide-restore-menu=\"true\" hide-about-item=\"TRUE\"/>"
            + "<GUI hide-language-zh_tw=\"true\"/></custom>").getBytes("UTF-8"));
        BsetRestrictions custom = new BsetRestrictions(file);
        custom.loadSettings();
        assertTrue(custom.isRestoreDisabled());
        // Only the literal "true" turns a restriction on.
        assertFalse(custom.isAboutDisabled());
        assertTrue(custom.isTraditionalChineseHidden());
        // No simplified-Chinese attribute is given, so that flag keeps its default.
        assertFalse(custom.isSimplifiedChineseHidden());
        assertEquals("https", custom.getProtocol());
        assertEquals("backup.example", custom.getHost());
        assertEquals("8443", custom.getPort());

        // Without custom.xml nothing is hidden.
        BsetRestrictions none = new BsetRestrictions(home.resolve("missing.xml").toFile());
        assertFalse(none.isRestoreDisabled() || none.isNewFileBsetDisabled() || none.isSourceHidden()
            || none.isEnglishHidden() || none.isKeyMaskDisabled());
        // With no file to supply one, the protocol falls back to http.
        assertEquals("http", none.getProtocol());
    }
}
