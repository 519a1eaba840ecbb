/*
 * Runs the in-file delta cycle on seeded random data. It writes block checksums of a full file,
 * makes a delta of a changed copy against them, and applies the delta, or several chained deltas
 * merged into one, back onto the full file. The result must equal the newest version byte for
 * byte. Each delta step reads the previous checksums and writes new ones, so a chain threads the
 * checksum file of one step into the next. A third test stops a merge through the shared
 * DeltaContext and expects it to end early with a MergeException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In-file delta: the upload writes each file's block checksums (StreamWriter), the next backup
 * makes a delta of the changed file against them (DeltaFileGenerator), and the restore merges the
 * deltas of a chain (MergeDeltaFileWriter) and applies them to the full file (DeltaApplier).
 */
class DeltaTest {

    @TempDir
    File dir;

    /**
     * Passed both to StreamWriter and to BufferSizeConfig, so the checksums and the deltas are cut
     * at the same block size.
     */
    private static final int BLOCK = 4096;

    private File write(String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Replaces data[from, to) with insert. For example, 200000 bytes with from 50000, to 50010 and
     * 3000 bytes inserted gives 202990 bytes. When from equals to it only inserts, and an empty
     * insert only deletes.
     */
    private static byte[] splice(byte[] data, int from, int to, byte[] insert) {
        byte[] out = new byte[data.length - (to - from) + insert.length];
        System.arraycopy(data, 0, out, 0, from);
        System.arraycopy(insert, 0, out, from, insert.length);
        System.arraycopy(data, to, out, from + insert.length, data.length - to);
        return out;
    }

    /**
     * Seeded, so every run makes the same bytes.
     */
    private static byte[] random(int seed, int length) {
        byte[] b = new byte[length];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** The checksum records of a file uploaded in full, as the upload writes them. */
    private File checksumsOf(File file) throws IOException {
        File checksums = new File(dir, file.getName() + ".chk");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(checksums));
        // StreamWriter writes the block checksums to out as the file's bytes are read through it,
        // so the loop below only has to drain the stream. Its 5000-byte buffer is not a multiple
        // of the 4096-byte block, so blocks span reads.
        InputStream in = new StreamWriter(new BackupInputStream(file.getPath(), ""), out, BLOCK);
        byte[] buf = new byte[5000];
        while (in.read(buf) != -1) {
        }
        in.close();
        out.close();
        return checksums;
    }

    /** Makes the delta of file against the previous checksums; returns the new checksums. */
    private File delta(File file, File previousChecksums, File deltaFile) throws Exception {
        // Named after the new file, so writing v1.chk never overwrites the v0.chk being read.
        File checksums = new File(dir, file.getName() + ".chk");
        InputStream previous = new FileInputStream(previousChecksums);
        // The generator also writes the new version's checksums through this stream, and the next
        // delta of a chain reads them.
        BufferSizeConfig config = new BufferSizeConfig(BLOCK, new DataOutputStream(new FileOutputStream(checksums)));
        new DeltaFileGenerator(config, new DeltaContext(), file.getPath(), "", file.length(), file.getName(),
            deltaFile, previous).generate();
        previous.close();
        return checksums;
    }

    private byte[] apply(File full, File deltaFile) throws Exception {
        File out = new File(dir, "restored");
        new DeltaApplier(full, deltaFile, new DeltaContext()).apply(out);
        return Files.readAllBytes(out.toPath());
    }

    @Test
    void aDeltaAppliedToTheOldFileGivesTheNewFile() throws Exception {
        byte[] old = random(1, 200000);
        // 3000 bytes replace 10 at 50000, then 10000 bytes are cut at 120000: 200000 - 10 + 3000 -
        // 10000 = 192990 bytes.
        byte[] changed = splice(splice(old, 50000, 50010, random(2, 3000)), 120000, 130000, new byte[0]);
        File oldFile = write("v0", old);
        File deltaFile = new File(dir, "d1");
        delta(write("v1", changed), checksumsOf(oldFile), deltaFile);

        assertArrayEquals(changed, apply(oldFile, deltaFile));
        // 192990 / 4 = 48247, so the delta must be far smaller than the whole changed file.
        assertTrue(deltaFile.length() < changed.length / 4, "unchanged blocks are not sent again");
    }

    @Test
    void deltasOfAChainMergedThenAppliedGiveTheNewestFile() throws Exception {
        byte[] v0 = random(1, 150000);
        // v1 has 5000 bytes inserted at 70000 (155000 bytes). v2 has 20000 bytes of v1 copied to
        // the front (175000). v3 has 20000 bytes at 10000 replaced by 100 (155100).
        byte[] v1 = splice(v0, 70000, 70000, random(2, 5000));
        // the tail moves to the front, so the next delta reaches back into the previous one
        byte[] v2 = splice(v1, 0, 0, java.util.Arrays.copyOfRange(v1, 120000, 140000));
        byte[] v3 = splice(v2, 10000, 30000, random(3, 100));
        File full = write("v0", v0);
        ArrayList deltas = new ArrayList();
        File checksums = checksumsOf(full);
        byte[][] versions = {v1, v2, v3};
        for (int i = 0; i < versions.length; i++) {
            File deltaFile = new File(dir, "d" + (i + 1));
            // Each delta is made against the checksums the previous step returned, so d2 is
            // against v1 and d3 against v2.
            checksums = delta(write("v" + (i + 1), versions[i]), checksums, deltaFile);
            deltas.add(deltaFile);
        }
        File merged = new File(dir, "merged");
        // The three deltas become one delta against v0, which is then applied to the full file
        // alone.
        new MergeDeltaFileWriter(new DeltaContext(), deltas, merged).process();

        assertArrayEquals(v3, apply(full, merged));
    }

    @Test
    void aStoppedRestoreStopsTheMergeMidway() throws Exception {
        byte[] v0 = random(1, 100000);
        byte[] v1 = v0.clone();
        byte[] v2 = v0.clone();
        // One bit is flipped every 5000 bytes, at different offsets in v1 and in v2, so both
        // deltas carry changes.
        for (int i = 0; i < 20; i++) {
            v1[i * 5000] ^= 1;
            v2[i * 5000 + 2000] ^= 1;
        }
        ArrayList deltas = new ArrayList();
        File checksums = delta(write("v1", v1), checksumsOf(write("v0", v0)), new File(dir, "d1"));
        delta(write("v2", v2), checksums, new File(dir, "d2"));
        deltas.add(new File(dir, "d1"));
        deltas.add(new File(dir, "d2"));

        final DeltaContext context = new DeltaContext();
        final int[] handled = {0};
        // handleEntry is overridden only to count units, and the stop is set on the shared context
        // at the fifth.
        DeltaFileMerger merger = new DeltaFileMerger(context, deltas) {
            public void handleEntry(DeltaUnit unit) {
                if (++handled[0] == 5) {
                    // what the restore's stop does
                    context.setStatus("");
                }
            }
        };
        try {
            merger.process();
            fail("the merge went on after the stop");
        } catch (MergeException e) {
            assertTrue(merger.isCancelled());
        }
        // The bound checks that the merge ended soon after the stop rather than handling every
        // unit.
        assertTrue(handled[0] < 20, "units merged after the stop: " + handled[0]);
    }
}
