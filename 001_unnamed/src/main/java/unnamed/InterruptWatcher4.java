package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside a backup: it keeps the running file fresh and polls for the stop
 * file. When the stop file appears, its first line tells whether the scheduler
 * or the user interrupted the backup.
 */
class InterruptWatcher4
	extends Thread {
	private final BackupJob2 owner;

	InterruptWatcher4(BackupJob2 owner) {
		this.owner = owner;
	}

	private final void readInterruptFile() {
		try {
			File stopFile = BackupJob2.getBackupSet(owner).getStopFile();
			BufferedReader in = new BufferedReader(new FileReader(stopFile));
			try {
				String data = in.readLine();
				// Only the exact first line "SCHEDULER" counts as a scheduler stop; any other
				// content, or an empty file, counts as a user stop.
				if ("SCHEDULER".equals(data)) {
					BackupJob2.getEvent(owner).fireInterruptedBySchedulerEvent(data);
				}
				else {
					BackupJob2.getEvent(owner).fireInterruptedByUserEvent(data);
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			// If the stop file cannot be read, the backup is still treated as interrupted by the
			// user, with an empty reason.
			BackupJob2.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}
	
	public final void run() {
		try {
			FlagFile runFile = new FlagFile(BackupJob2.getBackupSet(owner).getRunningFile());
			FlagFile stopFile = new FlagFile(BackupJob2.getBackupSet(owner).getStopFile());
			// Starting at 1, the first garbage collection comes on pass 15 and the first touch on
			// pass 30.
			int interval = 1;
			// The running file is touched before the first sleep, so it exists from the start.
			runFile.touch();
			try {
				// Completion is checked before each sleep and cancellation after it. A cancel ends
				// the loop without reading the stop file.
				while (!BackupJob2.isCompleted(owner)) {
					// The timer is fetched again on every pass.
					PausableTimer timer = BackupJob2.getLock(owner);
					// Each loop pass sleeps 2 seconds.
					timer.sleep(2000L);
					if (BackupJob2.isCancelled(owner)) {
						break;
					}
					if (stopFile.exists()) {
						readInterruptFile();
						break;
					}
					// With 2 second passes, the running file is touched about every 60 seconds and
					// garbage collection runs about every 30 seconds.
					if (interval % 30 == 0) {
						runFile.touch();
					}
					if (interval % 15 == 0) {
						System.gc();
					}
					interval++;
				}
			}
			finally {
				// Both flag files are deleted on every exit from the loop, including cancel, so a
				// stop request is consumed only once.
				runFile.delete();
				stopFile.delete();
			}
		}
		catch (IOException e) {
			// A flag-file failure ends the watcher with only a stack trace; no event is fired.
			e.printStackTrace();
		}
	}
}
