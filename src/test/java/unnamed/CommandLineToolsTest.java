/*
 * Runs command-line tools through their main methods, or as a separate java process, and checks
 * what each one leaves behind. CreateTestXML writes a test XML file and PurgeBackupSetCmd removes
 * one backup set. UploadTestData uploads stored blocks, and ConfigFileManager turns config.sys
 * into a report and back again. Tests that need the backup server take its port and data folder
 * from environment variables and are skipped when the port is unset. Logins are added to that
 * server by appending lines to its users.txt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line tools run from their main as the README starts them; those that end with
 * System.exit run as a java process with the README's class path.
 */
class CommandLineToolsTest {

    /**
     * Both values are null when the variables are unset; the assumeTrue calls turn that into a
     * skipped test.
     */
    private static final String PORT = System.getenv("BACKUP_SERVER_PORT");
    private static final String DATA = System.getenv("BACKUP_SERVER_DATA");

    @Test
    void createTestXmlListsEachSetOfEachLogin(@TempDir Path dir) throws Exception {
        File out = new File(dir.toFile(), "conf/test.xml");
        // With both counts at 2, the output lists two logins, the given one and the same name with
        // 1 appended, each with set ids 0 and 1 padded to 13 digits.
        CreateTestXML.main(new String[] { "host:80", "user", "pw", "/blocks", "2", out.getPath(), "2" });
        // The file's lines end with the platform's separator, so the expected text is built with
        // it.
        String nl = System.getProperty("line.separator");
        assertEquals("<test>" + nl + "<init protocol=\"http\" hostname=\"host:80\"/>" + nl
                + "<account login=\"user\" password=\"pw\" bsetid=\"0000000000000\" src=\"/blocks\"/>" + nl
                + "<account login=\"user\" password=\"pw\" bsetid=\"0000000000001\" src=\"/blocks\"/>" + nl
                + "<account login=\"user1\" password=\"pw\" bsetid=\"0000000000000\" src=\"/blocks\"/>" + nl
                + "<account login=\"user1\" password=\"pw\" bsetid=\"0000000000001\" src=\"/blocks\"/>" + nl
                + "</test>", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    @Test
    void purgeRemovesOnlyTheSetNamed() throws Exception {
        assumeTrue(PORT != null, "needs the server stand-in");
        addUser("purge1 pw1");
        // Two sets are made for the same login, so the purge by -ID=111 can be checked to leave
        // set 222 alone.
        new AddBackupSetCmd("purge1", "pw1", "111", "http", "127.0.0.1:" + PORT).execute(null);
        new AddBackupSetCmd("purge1", "pw1", "222", "http", "127.0.0.1:" + PORT).execute(null);

        PurgeBackupSetCmd.main(new String[] { "purge1", "pw1", "http", "127.0.0.1:" + PORT, "-ID=111" });

        assertFalse(new File(DATA, "purge1/sets/111").exists());
        assertTrue(new File(DATA, "purge1/sets/222").exists());
    }

    @Test
    void purgeWithTooFewArgumentsShowsItsUsage() throws Exception {
        // Only three arguments are passed, which is too few for the tool.
        Process p = java("unnamed.PurgeBackupSetCmd", "user", "pw", "http");
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // The tool is expected to end with exit status 255 and print its usage line on the joined
        // output.
        assertEquals(255, p.waitFor());
        assertTrue(out.startsWith("Usage: java PurgeBackupSet  [LoginName] [Password] [Protocol] [Host]"), out);
    }

    @Test
    void uploadTestDataSendsTheBlocksOfEachAccount(@TempDir Path dir) throws Exception {
        assumeTrue(PORT != null, "needs the server stand-in");
        addUser("upload1 pw1");
        File blocks = new File(dir.toFile(), "blocks/block");
        blocks.mkdirs();
        for (int n = 1; n <= 2; n++) {
            // Two blocks, numbered 1 and 2, each hold one 6-byte file whose content is "hello"
            // followed by the block number.
            BackupBlockImpl block = new BackupBlockImpl("owner", "secret", "9", "2020-01-01-00-00-00", n, "http", "");
            MailFieldParamList file = new MailFieldParamList("/data/f" + n, "2020-01-01-00-00-00", 0L, "0", "400",
                    1L, 6L, "F", 6, "", "", "", 6L);
            file.appendData(("hello" + n).getBytes(), 0, 6);
            block.addFile(file);
            OutputStream os = new FileOutputStream(new File(blocks, n + ".dat"));
            block.writeTo(os);
            os.close();
        }
        File home = new File(dir.toFile(), "home");
        // No last count is given here, and the file is written to the home folder that
        // UploadTestData is then given.
        CreateTestXML.main(new String[] { "127.0.0.1:" + PORT, "upload1", "pw1", blocks.getParent(), "1",
                new File(home, "test.xml").getPath() });

        Process p = java("unnamed.UploadTestData", home.getPath());
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // The tool's output goes into the assertion message, so a failed upload shows what it
        // printed.
        assertEquals(0, p.waitFor(), out);

        // Uploads land under the login, then set 0000000000000, then a folder named by the blocks'
        // backup time, with each block's file stored as <block number>.data.
        File job = new File(DATA, "upload1/sets/0000000000000/2020-01-01-00-00-00");
        assertEquals("hello1", new String(Files.readAllBytes(new File(job, "1.data").toPath())));
        assertEquals("hello2", new String(Files.readAllBytes(new File(job, "2.data").toPath())));
    }

    @Test
    void configFileManagerTurnsConfigSysIntoAReportAndBack(@TempDir Path dir) throws Exception {
        PropertyConfigFile sys = new PropertyConfigFile(new File(dir.toFile(), "config.sys"));
        sys.setId("user");
        sys.setHost("host:80");
        // The key "a,key" contains a comma, and the report writes the key last, after padding,
        // algorithm and mode, so the comma inside the key comes through intact.
        sys.setBackupSetting("7", new BackupSetInfo("a,key", "Twofish", "ECB", "PKCS7Padding"));
        // OTHER is not carried into the report, so only four keys are read back from the copy.
        sys.setValue("OTHER", "left out");
        sys.save();
        String report = new File(dir.toFile(), "report.txt").getPath();
        String copy = new File(dir.toFile(), "copy.sys").getPath();

        assertTrue(ConfigFileManager.applyConfigFile(sys.getFile().getPath(), report));
        assertTrue(new String(Files.readAllBytes(new File(report).toPath()), "UTF-8")
                .contains("BSET-7=PKCS7Padding,Twofish,ECB,a,key\nRUN-SCHEDULE-7=N\n"));
        // The report is read back in as a config file and written out again as copy.sys.
        assertTrue(ConfigFileManager.applyConfigFile(report, copy));

        HashMap read = ConfigFileManager.loadConfig(copy);
        // RUN-SCHEDULE-7 was never set on the file, yet it is read back as N alongside ID, HOST
        // and BSET-7.
        assertEquals(4, read.size());
        assertEquals("user", read.get("ID"));
        assertEquals("host:80", read.get("HOST"));
        assertEquals("PKCS7Padding,Twofish,ECB,a,key", read.get("BSET-7"));
        assertEquals("N", read.get("RUN-SCHEDULE-7"));
    }

    /**
     * Each user line is the login, the password and 0, appended so that logins from other tests
     * stay in place.
     */
    private static void addUser(String loginAndPassword) throws Exception {
        FileWriter users = new FileWriter(new File(DATA, "users.txt"), true);
        users.write(loginAndPassword + " 0\n");
        users.close();
    }

    /** The tool run as the README runs it, its two outputs joined. */
    static Process java(String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        // The class path is relative to the working folder and joined with the platform's path
        // separator.
        cmd[2] = "target/classes" + File.pathSeparator + "target/lib/*";
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Standard error is merged into standard output, so reading the process's input stream
        // reads both.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }
}
