package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

/**
 * The rules a file backup rests on: what the scan of the local files takes by the set's sources,
 * deselected paths and filters, and what the comparison of that scan with the server's file list
 * gives to upload, delete and update.
 */
class FileChangesTest {

    /**
     * Makes the missing parent folders first, so a path like "sub/keep.txt" can be written in one
     * call.
     */
    private static File write(File dir, String path, String content) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /**
     * A FILE set with the one source src; the caller adds deselected paths and filters after
     * initBackupSet.
     */
    private static BackupSet set(File dir, File src) throws Exception {
        BackupSet set = new BackupSet(new AppContext(dir.getPath(), dir.getPath()));
        set.setBackupSetId("7");
        set.setApplicationType("FILE");
        set.getSelectedPaths().add(src.getPath());
        ObmCallInterface.initBackupSet(set);
        return set;
    }

    /**
     * The local tree is built under dir and loaded before readFiles fills it from the set's paths.
     */
    private static ConfigItem scan(File dir, BackupSet set, BackupSetEvent event) throws Exception {
        ConfigItem local = new ConfigItem(ConfigItem.createLocalTree(dir));
        local.load();
        return local.readFiles(set, new ShadowCopy(event), event);
    }

    /** The paths of the entries of a list or tree that are files, sorted. */
    private static List<String> files(Iterator entries) {
        List<String> paths = new ArrayList<String>();
        while (entries.hasNext()) {
            BackupFileInfo entry = (BackupFileInfo) entries.next();
            if (!entry.isValid()) {
                paths.add(entry.getPath());
            }
        }
        // Sorted so the comparison does not depend on the order the list or tree yields.
        Collections.sort(paths);
        return paths;
    }

    @Test
    void theScanTakesTheSourcesLessDeselectedPathsAndWhatFiltersExclude(@TempDir File dir) throws Exception {
        File src = new File(dir, "src");
        File keep = write(src, "keep.txt", "k");
        write(src, "skip.tmp", "s");
        File deeper = write(src, "sub/keep.txt", "k");
        File out = write(src, "out/x.txt", "x").getParentFile();
        File doc = write(dir, "docs/a.doc", "d");
        write(dir, "docs/b.txt", "b");
        BackupSet set = set(dir, src);
        // Leaves out out/x.txt with its folder, though it lies under the source.
        set.getDeselectedPaths().add(out.getPath());
        // as BackupSet.isSelectedPath reads a filter's match, the files matching a filter whose
        // fourth argument ("isExclude") is false are left out, and true takes them in, also from
        // a folder outside the sources, which the scan then reads
        set.getFilters().add(new BackupFilter("No temp", src.getPath(), "END_WITH", false, false, false, true,
            new ArrayList(Arrays.asList(new String[] {".tmp"}))));
        // Takes in a.doc from docs, which no source covers; b.txt there matches no filter and
        // stays out.
        set.getFilters().add(new BackupFilter("Documents", doc.getParent(), "END_WITH", true, false, false, true,
            new ArrayList(Arrays.asList(new String[] {"*.doc"}))));
        BackupSetEvent event = new BackupSetEvent();

        ConfigItem local = scan(dir, set, event);
        // keep.txt, sub/keep.txt and docs/a.doc: skip.tmp falls to the first filter, out/x.txt to
        // the deselection.
        List<String> expected = new ArrayList<String>(Arrays.asList(new String[] {keep.getPath(), deeper.getPath(), doc.getPath()}));
        Collections.sort(expected);
        assertEquals(expected, files(local.getAllFilesIterator()));
        local.close();
    }

    @Test
    void theServersFileListAndTheScanGiveNewUpdatedDeletedAndPermissionChanges(@TempDir File dir) throws Exception {
        File src = new File(dir, "src");
        File same = write(src, "same.txt", "same");
        File changed = write(src, "changed.txt", "now longer");
        File added = write(src, "added.txt", "new");
        File mode = write(src, "mode.txt", "mode");
        BackupSet set = set(dir, src);
        BackupSetEvent event = new BackupSetEvent();
        ConfigItem local = scan(dir, set, event);

        // the file list as the server stand-in sends it: a folder's N is its full path, a file's
        // its name; T the last modified time, AOSIZE the size, B and D what a delta needs
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
        List<File> folders = new ArrayList<File>();
        // Collects src and each folder above it, outermost first, e.g. /tmp/x/src gives /, /tmp,
        // /tmp/x, /tmp/x/src; each becomes one nested D element.
        for (File f = src; f != null; f = f.getParentFile()) {
            folders.add(0, f);
        }
        for (int i = 0; i < folders.size(); i++) {
            // Each folder carries the scan's own security info, so no folder shows up as a
            // permission change.
            xml.append("<D N=\"").append(folders.get(i).getPath()).append("\" FPMIT=\"")
                .append(local.getSecurityInfo(folders.get(i).getPath())).append("\">");
        }
        // Same time and size as the scan, so same.txt lands in no list.
        xml.append(entry(local, same, same.lastModified(), same.length(), "0", "0"));
        // Five seconds older and 3 bytes against the 10 of "now longer", so changed.txt is an
        // update; its 512 and 2 are checked below.
        xml.append(entry(local, changed, changed.lastModified() - 5000, 3, "512", "2"));
        // Only on the server, so it is listed as deleted, under src, where the D elements nest it.
        xml.append("<F N=\"gone.txt\" T=\"1000\" S=\"3\" AOSIZE=\"3\" FPMIT=\"\"/>");
        xml.append(entry(local, mode, mode.lastModified(), mode.length(), "0", "0").replace("SD=", "SD=1"));
        // One closing tag for each folder opened above.
        for (int i = 0; i < folders.size(); i++) {
            xml.append("</D>");
        }
        RemoteFileTree remote = new RemoteFileTree(RemoteFileTree.createTree(dir), "ROOT", event);
        remote.load(new ByteArrayInputStream(xml.append("</ROOT>").toString().getBytes("UTF-8")));

        ChangeFileGenerator changes = new ChangeFileGenerator(set, event);
        // The lists are opened before the comparison fills them and closed only after they are
        // read.
        changes.openLists();
        changes.generateChangeFile(remote, local);
        assertEquals(Arrays.asList(new String[] {added.getPath()}), files(changes.getNewFiles()));
        assertEquals(Arrays.asList(new String[] {changed.getPath()}), files(changes.getUpdatedFiles()));
        assertEquals(Arrays.asList(new String[] {new File(src, "gone.txt").getPath()}), files(changes.getDeletedFiles()));
        assertEquals(Arrays.asList(new String[] {mode.getPath()}), files(changes.getPermissionFiles()));
        // an updated file keeps what the server holds of it, for its delta
        BackupFileInfo update = (BackupFileInfo) changes.getUpdatedFiles().next();
        assertEquals(512, update.getIndex());
        assertEquals(2, update.getCount());
        changes.closeLists();
        local.close();
        remote.close();
    }

    /**
     * N is only the name, as the enclosing D elements give the folder; S and AOSIZE both get the
     * size.
     */
    private static String entry(ConfigItem local, File f, long time, long size, String buffer, String deltas) {
        return "<F N=\"" + f.getName() + "\" T=\"" + time + "\" S=\"" + size + "\" AOSIZE=\"" + size + "\" B=\"" + buffer
            + "\" D=\"" + deltas + "\" FPMIT=\"" + local.getSecurityInfo(f.getPath()) + "\"/>";
    }
}
