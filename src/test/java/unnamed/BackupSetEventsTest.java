/*
 * Checks that events fired on a BackupSetEvent reach the code that acts on them. A Dispatcher
 * thread over a bounded queue must end on the end-of-requests event and on each of the three
 * interruption events. Output from a pre-backup command must arrive as a line at a log listener
 * added to the event.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import org.junit.jupiter.api.Test;

/** The events of a backup run reach the listeners the engine registers for them. */
class BackupSetEventsTest {

    /**
     * The 700 ms sleep gives the dispatcher's thread time to start before the test fires an event.
     */
    private static Thread startDispatcher(BackupSetEvent event) throws InterruptedException {
        // The queue holds at most 2 items.
        Thread t = new Thread(new Dispatcher(event, new BoundedBlockingQueue(2)));
        t.start();
        Thread.sleep(700);
        return t;
    }

    @Test
    void theEndOfRequestsAndEachStopEndTheUploadThread() throws Exception {
        BackupSetEvent event = new BackupSetEvent();
        Thread t = startDispatcher(event);
        event.fireNoMoreRequestEvent("");
        // The join waits at most 5 s, so a dispatcher that ignores the event shows up as a thread
        // that is still alive.
        t.join(5000);
        assertFalse(t.isAlive(), "the end of requests must end the dispatcher");

        String[] stops = {"system", "user", "scheduler"};
        for (int i = 0; i < stops.length; i++) {
            // Each stop gets a fresh event and dispatcher, so each thread can only be ended by its
            // own stop.
            event = new BackupSetEvent();
            t = startDispatcher(event);
            if (i == 0) event.fireInterruptedBySystemEvent("x");
            if (i == 1) event.fireInterruptedByUserEvent("");
            if (i == 2) event.fireInterruptedBySchedulerEvent("SCHEDULER");
            t.join(5000);
            assertFalse(t.isAlive(), "a stop by " + stops[i] + " must end the dispatcher");
        }
    }

    @Test
    void aPreBackupCommandsOutputReachesTheRunsLogLines() {
        BackupSetEvent event = new BackupSetEvent();
        final List lines = new ArrayList();
        event.addListener(new AbstractLogListener() {
            public void doLogInfo(LogEvent e) {
                lines.add(e.toString());
            }
        });
        // run is emptied so that the test exercises only runPreCommands.
        BackupTask2 task = new BackupTask2(event) {
            public void run() {}
        };
        ArrayList commands = new ArrayList();
        // The arguments are the name, the kind, the command line and the working folder, here the
        // JVM's temp folder.
        commands.add(new Command("say", "Pre-Backup", "echo hello from the command", System.getProperty("java.io.tmpdir")));
        task.runPreCommands(commands);
        // The expected line is the command's kind in brackets, followed by what the command
        // printed.
        assertTrue(lines.contains("[Pre-Backup] hello from the command"), lines.toString());
    }
}
