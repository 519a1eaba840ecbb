/*
 * Runs two command-line tools, CreateTestBlock and SeedLoad, in separate JVMs on a set whose files
 * the test writes through FileBackupTest.Home. The output of each is read back to check that the
 * set's files are in it. For CreateTestBlock the test parses the first block file into records and
 * looks for each path and its contents. For SeedLoad it checks the job log's success line and
 * follows a folder's index.dat entry to its chunk file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CreateTestBlock and the seed load of a file set, on a set of files the test makes (the setting
 * home as FileBackupTest makes it).
 */
class TestBlockAndSeedTest {

    @Test
    void createTestBlockWritesTheSetsFilesAsUploadBlocks(@TempDir File dir) throws Exception {
        // Home builds a setting home with set 1001 named Documents over its own src folder; write
        // puts files there.
        FileBackupTest.Home home = new FileBackupTest.Home(dir, "block1", 0);
        home.write("a.txt", "first".getBytes());
        home.write("sub/b.txt", "second".getBytes());
        home.save(false);
        File to = new File(dir, "blocks");

        // The arguments are the OBM home, the set id, the output folder and the data folder;
        // CommandLineToolsTest.java starts a new JVM with them.
        Process p = CommandLineToolsTest.java("unnamed.CreateTestBlock", home.obm.getPath(), "1001", to.getPath(),
                home.data.getPath());
        // All output is read before waitFor, so a child that fills its pipe cannot block; the text
        // also serves as the failure message.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, p.waitFor(), out);

        // The block's own fields stay empty; only the records parsed from 1.dat matter here.
        BackupBlockImpl block = new BackupBlockImpl("", "", "", "", 0, "http", "");
        InputStream in = new FileInputStream(new File(to, "block/1.dat"));
        block.setDataStream(in);
        in.close();
        // toBytes gives the records as text, so each file's path and its contents can be found
        // with contains.
        String records = new String(block.toBytes(), "UTF-8");
        assertTrue(records.contains(new File(home.src, "a.txt").getPath()) && records.contains("first"), records);
        assertTrue(records.contains(new File(home.src, "sub/b.txt").getPath()) && records.contains("second"), records);
    }

    @Test
    void seedLoadWritesTheSetsFilesWithItsLog(@TempDir File dir) throws Exception {
        FileBackupTest.Home home = new FileBackupTest.Home(dir, "seed1", 0);
        home.write("sub/b.txt", "second".getBytes());
        home.save(false);
        File out = new File(dir, "seed");
        // SeedLoad OBM-HOME BACKUP-SET-NAME OUTPUT-DIR, with the settings of ~/.obm
        Files.createSymbolicLink(new File(dir, ".obm").toPath(), home.data.toPath());
        Process p = CommandLineToolsTest.java("-Duser.home=" + dir.getPath(), "unnamed.SeedLoad",
            home.obm.getPath(), "Documents", out.getPath());
        String said = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, p.waitFor(), said);

        File[] logs = new File(out, "db/BackupSet/1001").listFiles();
        // A null listing counts as zero logs, so a missing folder fails here with the tool's
        // output instead of a NullPointerException.
        assertEquals(1, logs == null ? 0 : logs.length, said);
        // The job's log must record a successful end.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains(",end,,0,BS_STOP_SUCCESS,"));
        // the file's entry in its folder's index names its chunk: a 1,536-byte header, then the file
        String folder = new File(home.src, "sub").getPath();
        List<File> indexes = new ArrayList<File>();
        // The seed's tree has one index.dat per folder; all of them are collected and then
        // searched by their header line.
        indexes(new File(out, "files/1001/Current"), indexes);
        for (File index : indexes) {
            List<String> lines = Files.readAllLines(index.toPath());
            if (lines.get(0).equals("# Current " + folder)) {
                // Tab-separated fields: field 0 is the full path and field 8 names the chunk file
                // next to the index.
                String[] entry = lines.get(1).split("\t");
                assertEquals(folder + "/b.txt", entry[0]);
                byte[] chunk = Files.readAllBytes(new File(index.getParentFile(), entry[8]).toPath());
                // The chunk is a 1,536-byte header followed by the file's raw bytes, here
                // "second".
                assertEquals("second", new String(chunk, 1536, chunk.length - 1536, "UTF-8"));
                return;
            }
        }
        // Reached only when no index header names the sub folder.
        throw new AssertionError("no index of " + folder + " in " + indexes);
    }

    /**
     * Recursive search that collects every file named index.dat; listFiles gives null for a path
     * that is not a folder, which the loop treats as empty.
     */
    private static void indexes(File dir, List<File> found) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                indexes(files[i], found);
            } else if (files[i].getName().equals("index.dat")) {
                found.add(files[i]);
            }
        }
    }
}
