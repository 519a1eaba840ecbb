/*
 * Saves a PropertyConfigFile holding logon, server, proxy and one backup-set setting, then loads
 * the same file into a second instance. It checks that every entry comes back and that the set's
 * key and three cipher fields are unchanged.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** config/config.sys as PropertyConfigFile writes and reads it. */
class ConfigSysTest {

    @Test
    void configSysIsReadBackAsWritten(@TempDir Path dir) throws Exception {
        // The config folder does not exist yet in the fresh temp dir, so the save has to create it
        // for this test to pass.
        File file = new File(dir.toFile(), "config" + File.separator + "config.sys");
        PropertyConfigFile config = new PropertyConfigFile(file);
        config.setId("alice");
        // The trailing = checks that a separator-like character survives inside a value.
        config.setPassword("s3cret=");
        config.setHost("127.0.0.1:8080");
        config.setProtocol("http");
        config.setLanguage("zh_TW");
        config.setHttpProxyHost("proxy.example");
        config.setProxyPassword("pw");
        // An entry longer than one length byte can count.
        StringBuffer key = new StringBuffer();
        // Cycles a to z, giving 300 characters, more than the 255 one unsigned byte holds.
        for (int i = 0; i < 300; i++) key.append((char) ('a' + i % 26));
        config.setBackupSetting("1001", new BackupSetInfo(key + ",x", "Twofish", "CBC", "PKCS7Padding"));
        config.save();

        PropertyConfigFile read = new PropertyConfigFile(file);
        read.load();
        // Comparing the entry sets covers every stored entry, not only the ones asserted below.
        assertEquals(config.entrySet(), read.entrySet());
        assertEquals("127.0.0.1:8080", read.getHost());
        BackupSetInfo setting = read.getBackupSetting("1001");
        assertEquals(key + ",x", setting.getKey());
        assertEquals("Twofish", setting.getAlgorithm());
        assertEquals("CBC", setting.getMode());
        assertEquals("PKCS7Padding", setting.getPadding());
    }
}
