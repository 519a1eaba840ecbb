/*
 * Exercises NixUtil on Linux without a native library, as the file backup and restore code uses
 * it. It checks stat results, owner ids and mode against Java's unix file attributes, and setting
 * a mode while keeping the owner. It then lists a folder holding a file, a subfolder and a link,
 * and reads a file through a handle with read, skip and end of file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.util.nix.LinuxUtil;
import com.ixdaria.afc.util.nix.NixFileList;
import com.ixdaria.afc.util.nix.NixUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The platform layer as the file backup and restore classes reach it on Linux, with no native library. */
class NixUtilTest {

    @TempDir
    Path tmp;

    @Test
    void statModeListingAndReadingOfATree() throws Exception {
        NixUtil nix = NixUtil.getInstance();
        // On Linux, getInstance hands back the LinuxUtil.
        assertTrue(nix instanceof LinuxUtil);
        Path file = Files.write(tmp.resolve("f.txt"), "0123456789".getBytes("UTF-8"));
        // rw-r----- is octal 0640, the mode expected below.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
        Files.createDirectory(tmp.resolve("sub"));
        Files.createSymbolicLink(tmp.resolve("link"), tmp.resolve("sub"));
        String f = file.toString();

        dvd stat = nix.getFileStat(f);
        // Java's "unix" attribute view gives the reference uid and gid.
        assertEquals(((Integer) Files.getAttribute(file, "unix:uid")).intValue(), stat.getUid());
        assertEquals(((Integer) Files.getAttribute(file, "unix:gid")).intValue(), nix.getGUID(f));
        assertEquals(0640, stat.getMode());
        assertFalse(stat.isDir() || stat.isLink());
        // Restoring keeps the owner (-1) and sets the mode.
        nix.setFileModePermission(f, -1, -1, 0604);
        assertEquals(0604, nix.getMode(f));

        Map<String, LinuxFile> entries = new HashMap<String, LinuxFile>();
        NixFileList list = nix.listFiles(tmp.toString());
        // The list is walked as plain Objects, each cast to LinuxFile.
        for (Object o : list)
            entries.put(((LinuxFile) o).getName(), (LinuxFile) o);
        // Exactly f.txt, sub and link are listed, with no "." or "..".
        assertEquals(3, entries.size());
        assertTrue(entries.get("sub").isDir() && !entries.get("sub").isLink());
        // A link to a folder is a folder that is a link, as the scan expects.
        assertTrue(entries.get("link").isDir() && entries.get("link").isLink() && nix.isLink(tmp.resolve("link").toString()));
        assertEquals(stat.lastModified(), entries.get("f.txt").getLastModified());

        WindowsFileHandle h = nix.openFile(f);
        byte[] buf = new byte[10];
        // Reading 3 bytes gives "012", skipping 4 passes "3456", and the next read gets "789", the
        // 3 bytes left. So buf starts "012789", and the read after that gives -1.
        assertEquals(3, nix.read(h, buf, 0, 3));
        assertEquals(4L, nix.skip(h, 4L));
        assertEquals(3, nix.read(h, buf, 3, 10 - 3));
        assertEquals("012789", new String(buf, 0, 6, "UTF-8"));
        assertEquals(-1, nix.read(h, buf, 0, 1));
        nix.closeFile(h);
    }
}
