/*
 * Registers a DecryptAdapter on a RestoreOptions hub and fires a decrypt's events through the hub,
 * from start through one file, a status line and a stop to the end. It captures standard output
 * and checks that each event prints its own line, in order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** A decrypt's events reach the console listener that Decrypt registers on its hub. */
class DecryptEventsTest {

    @Test
    void eachDecryptEventReachesTheConsoleListener() {
        RestoreOptions hub = new RestoreOptions();
        hub.addListener(new DecryptAdapter());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach buf at once.
        System.setOut(new PrintStream(buf, true));
        try {
            hub.showStartMessage("");
            hub.setItemSize(new Long(2048));
            hub.setLocalPath("/tmp/a.txt");
            hub.reportFileDone(new String[] {"/tmp/a.txt", "2048"});
            hub.showMessage("status line");
            hub.requestStop("Interrupted by the user");
            hub.showEndMessage("");
        } finally {
            // Restored in finally, so a failing call does not leave System.out pointing at buf for
            // later tests.
            System.setOut(out);
        }
        // \R matches any line break, so the split works with the platform's line separator.
        String[] lines = buf.toString().split("\\R");
        // Seven calls give six lines, so one of them prints nothing of its own. The message shows
        // the whole output if the count is wrong.
        assertEquals(6, lines.length, buf.toString());
        assertTrue(lines[0].endsWith("] Start decrypting files"), lines[0]);
        assertTrue(lines[1].contains("] Decrypting /tmp/a.txt ("), lines[1]);
        assertTrue(lines[2].contains("] Decrypted /tmp/a.txt ("), lines[2]);
        assertTrue(lines[3].endsWith("] status line"), lines[3]);
        // The stop reason is printed bare, without the bracketed prefix the other lines carry.
        assertEquals("Interrupted by the user", lines[4]);
        assertTrue(lines[5].endsWith("] Decryption finished"), lines[5]);
    }
}
