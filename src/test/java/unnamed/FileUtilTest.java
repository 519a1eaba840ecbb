/*
 * Checks FileUtil's path helpers and its file-tree operations inside a JUnit temporary folder. The
 * path checks cover parent, name, separator and root for slash, backslash and UNC paths. The file
 * checks cover a copy to a .zip target that ZipUtil.unzip turns back into the same bytes and
 * modified time, a plain copy and a move, and deletions of emptied parents, of old files and of
 * whole trees. Each test builds its own files, so the tests share no state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The path rules (either separator, roots) and the tree operations of the local copy. */
class FileUtilTest {

    /**
     * JUnit injects a new folder for each test and removes it afterwards.
     */
    @TempDir
    Path tmp;

    @Test
    void parentsOfUnixWindowsAndUncPathsEndAtTheRoot() {
        assertEquals("/a", FileUtil.getParentPath("/a/b"));
        assertEquals("/", FileUtil.getParentPath("/a"));
        // A root has no parent, so the result is null; "C:\" below is the same.
        assertNull(FileUtil.getParentPath("/"));
        assertEquals("C:\\", FileUtil.getParentPath("C:\\dir"));
        assertNull(FileUtil.getParentPath("C:\\"));
        // A name with no separator also gives null, while "MySQL/db1" gives "MySQL", so relative
        // paths are split too.
        assertNull(FileUtil.getParentPath("MySQL"));
        assertEquals("MySQL", FileUtil.getParentPath("MySQL/db1"));
        assertEquals("x.txt", FileUtil.getFileName("C:\\dir\\x.txt"));
        // The separator comes from the path's own text, not from the platform running the test.
        assertEquals('\\', FileUtil.getSeparatorChar("C:\\"));
        assertEquals('/', FileUtil.getSeparatorChar("/u01/app/oracle"));
        // The drive root drops the backslash, but getPathRoot keeps it ("C:\"); a UNC root keeps
        // both server and share.
        assertEquals("C:", FileUtil.getDriveRoot("C:\\a"));
        assertEquals("\\\\srv\\share", FileUtil.getServerRoot("\\\\srv\\share\\dir\\f"));
        assertEquals("C:\\", FileUtil.getPathRoot("C:\\a"));
        assertNull(FileUtil.getPathRoot("relative/path"));
    }

    @Test
    void zippedLocalCopyUnzipsBackToTheFileAndItsTime() throws IOException {
        File src = tmp.resolve("data.txt").toFile();
        Files.write(src.toPath(), "content".getBytes("UTF-8"));
        // A fixed millisecond time lets the round trip be compared exactly.
        src.setLastModified(1600000000000L);
        File zip = tmp.resolve("copy/sub/data.txt.zip").toFile();
        // The folders copy/sub do not exist yet; the entry comes back as out/data.txt, not under
        // the home/u folders of the third argument.
        FileUtil.copyFileWithAttrs(src.getPath(), zip.getPath(), "/home/u/data.txt", false);
        File out = tmp.resolve("out").toFile();
        ZipUtil.unzip(new FileInputStream(zip), out);
        File back = new File(out, "data.txt");
        assertArrayEquals("content".getBytes("UTF-8"), Files.readAllBytes(back.toPath()));
        assertEquals(1600000000000L, back.lastModified());

        File copy = tmp.resolve("plain/data.txt").toFile();
        // The plain copy also creates its missing folder and keeps the source's modified time.
        FileUtil.copyFile(src.getPath(), copy.getPath(), false);
        assertEquals(1600000000000L, copy.lastModified());
        // moveFile reports success with true, and the source must be gone afterwards.
        assertTrue(FileUtil.moveFile(copy, tmp.resolve("moved.txt").toFile()));
        assertFalse(copy.exists());
    }

    @Test
    void deletingTreesOldFilesAndEmptyParents() throws IOException {
        Path set = Files.createDirectories(tmp.resolve("local/set/a/b"));
        Files.write(set.resolve("f"), new byte[1]);
        // This sibling file keeps "local" non-empty, so the cleanup of parents stops there.
        Files.write(tmp.resolve("local/keep"), new byte[1]);
        // A deleted file takes its parents along as far as they are left empty.
        FileUtil.deleteFile(set.resolve("f").toString());
        // b, a and set are each left empty in turn, so all three go.
        assertFalse(tmp.resolve("local/set").toFile().exists());
        assertTrue(tmp.resolve("local/keep").toFile().exists());

        File dir = tmp.resolve("db").toFile();
        File old = new File(dir, "old/x.log");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[1]);
        File fresh = new File(dir, "fresh.log");
        Files.write(fresh.toPath(), new byte[1]);
        old.setLastModified(1000L);
        // Both the file and its folder are dated 1000 ms, far older than fresh.log, which was just
        // written.
        old.getParentFile().setLastModified(1000L);
        FileUtil.deleteOlderThan(dir, 5000L, true);
        assertFalse(old.getParentFile().exists());
        assertTrue(fresh.exists());
        // A time one second in the future makes every entry older, so dir is emptied but still
        // exists.
        FileUtil.purge(dir, System.currentTimeMillis() + 1000L, true);
        assertEquals(0, dir.list().length);

        // The first call removes the folder and reports true; the second finds nothing and reports
        // false.
        assertTrue(FileUtil.deleteIfExists(dir));
        assertFalse(FileUtil.deleteIfExists(dir));
    }
}
