/*
 * Checks that each call made on a ProgressCallback hub reaches a RestoreAdapter listener, and that
 * the listener prints one console line for each event it reports. The test sends System.out to a
 * buffer, fires a full sequence of restore events from start to end, and then checks the captured
 * lines in order. The hub is an ordinary object with no server or files behind it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** A restore's events reach the console listener that Restore registers on its hub. */
class RestoreEventsTest {

    @Test
    void eachRestoreEventReachesTheConsoleListener() {
        // The hub only forwards each event to its listeners, so the printed lines all come from
        // the RestoreAdapter added on the next line.
        ProgressCallback hub = new ProgressCallback();
        hub.addListener(new RestoreAdapter());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once; the finally block below puts
        // the real stream back even when a hub call throws, so later tests still print to the
        // console.
        System.setOut(new PrintStream(buf, true));
        try {
            hub.logStart("");
            hub.setTotalItems(new Integer(2));
            // Eight hub calls give seven lines, so one of these size or path calls adds no line of
            // its own.
            hub.setBytesDone(new Long(2048));
            hub.setCurrentSize(new Long(1024));
            hub.setTargetPath("/tmp/r/a.txt");
            hub.setFileDone("/tmp/r/a.txt");
            hub.logMessage("status line");
            hub.logEnd("");
        } finally {
            System.setOut(out);
        }
        // "\R" splits on any line break, CRLF included, and split drops the trailing empty string
        // that the final line break would leave.
        String[] lines = buf.toString().split("\\R");
        assertEquals(7, lines.length, buf.toString());
        // Only the text after the closing bracket is pinned, so whatever prefix the listener
        // prints before "] " may vary; the size lines below use contains because their numbers
        // come in brackets after the path.
        assertTrue(lines[0].endsWith("] Start restoring files"), lines[0]);
        assertTrue(lines[1].endsWith("] Total files: 2"), lines[1]);
        assertTrue(lines[2].contains("] Total size: "), lines[2]);
        assertTrue(lines[3].contains("] Restoring /tmp/r/a.txt ("), lines[3]);
        assertTrue(lines[4].contains("] Restored /tmp/r/a.txt ("), lines[4]);
        assertTrue(lines[5].endsWith("] status line"), lines[5]);
        assertTrue(lines[6].endsWith("] Restore finished"), lines[6]);
    }
}
