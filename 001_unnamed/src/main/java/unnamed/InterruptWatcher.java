/*
 * Background thread that watches a running backup set. It writes UPLOAD to the running flag file,
 * then polls every 2000 ms through the owner's lock until the owner is cancelled, has completed,
 * or its stop file exists. When the stop file appears, it reads the reason and fires an interrupt
 * event. Both flag files are closed on exit, and any IOException from them is reported as a log
 * error event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptWatcher extends Thread {
	private final BackupSetRunner3 owner;
	
	InterruptWatcher(BackupSetRunner3 owner) {
		super();
		this.owner = owner;
	}

	private final void readInterruptReason() {
		try {
			File iFlag = BackupSetRunner3.backupSetOf(owner).getStopFile();
			BufferedReader br = new BufferedReader(new FileReader(iFlag));
			try {
				String sReason;
				// Only a first line of exactly SCHEDULER counts as a scheduler interrupt; any
				// other text, including null for an empty file, is reported as a user interrupt.
				if ("SCHEDULER".equals(sReason=br.readLine()))
					BackupSetRunner3.eventOf(owner).fireInterruptedBySchedulerEvent(sReason);
				else
					BackupSetRunner3.eventOf(owner).fireInterruptedByUserEvent(sReason);
			}
			finally {
				br.close();
			}
		}
		catch(IOException e) {
			// Failed to read from the interrupt file
			BackupSetRunner3.eventOf(owner).fireInterruptedByUserEvent("");
		}
	}
	
	public final void run() {
		try {
			FlagFile upFile = new FlagFile(BackupSetRunner3.backupSetOf(owner).getRunningFile());
			FlagFile iFile = new FlagFile(BackupSetRunner3.backupSetOf(owner).getStopFile());

			upFile.write("UPLOAD");

			try {
				int i=1;
				while (BackupSetRunner3.cancelledOf(owner) == false) {
					BackupSetRunner3.lockOf(owner).pause(2 * 1000L);

					// Completion is checked before the stop file, so a run that has already
					// finished ignores a stop file that appears later.
					if (BackupSetRunner3.completedOf(owner)) {
						break;
					}
					else
						if (iFile.exists()) {
							readInterruptReason();
							break;
						}
					
					if (i % 30 == 0) //about 1 minutes
						upFile.write("UPLOAD");
					if (i % 15 == 0) //about half minutes
						System.gc();
					
					++i;
				}
			}
			finally {
				upFile.close();
				iFile.close();
			}
		}
		catch (IOException ignore) {
			// Runtime error while getting the INTERRUPT or UPLOAD flag file
			// perform the exception event
			BackupSetRunner3.eventOf(owner).fireLogErrorEvent(ignore);
		}
	}
}
