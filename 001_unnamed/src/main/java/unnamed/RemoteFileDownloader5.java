/*
 * Downloads the remote file list of an Exchange backup job into the job's remote tree, retrying
 * after failures. Each attempt sends the configured id and password, the set id, the job timestamp
 * and the file total, then reads the reply into the tree. Success logs a finish message and
 * returns; a cancelled job ends quietly.
 */
package unnamed;

import java.io.InputStream;

class RemoteFileDownloader5
  implements Runnable {

  RemoteFileDownloader5(ExchangeBackupJob job) {
    owner = job;
  }

  public final void run() {
    // start downloading remote file list
    ExchangeBackupJob.getEvent(owner).fireLogInfoEvent(ExchangeBackupJob.getResources(owner).getString("BS_START_DOWNLOAD_REMOTE_FILES"));
    // With 72 attempts and a five-minute wait after each failure, the job gives up after 72 × 5 =
    // 360 minutes, or six hours, of waiting.
    final int NUM_RETRIES = 72;
    final long SLEEP_INTERVAL = 300000L; // five minutes
    final long MAX_SLEEP_INTERVAL = 21600000L; // 6 hours
    long rsi = SLEEP_INTERVAL;
    for (int i = 0; i < NUM_RETRIES; i++) {
      try {
        if (ExchangeBackupJob.getCancelled(owner))
        // If backup job is cancelled then stop downloading remote file list
        return;
        PropertyConfigFile config = ExchangeBackupJob.getContext(owner).getConfig();
        String piid = config.getId();
        String password = config.getPassword();
        GetFileListCommand cmd = new GetFileListCommand(
          piid, password, ExchangeBackupJob.getBackupSet(owner).getBackupSetId(),
          ExchangeBackupJob.getTimestamp(owner), ExchangeBackupJob.getStats(owner).getTotal(),
          ExchangeBackupJob.getContext(owner));
        InputStream in = cmd.openStream();
        CloseableStream cin = new CloseableStream(in);
        try {
          // download file
          ExchangeBackupJob.getRemoteTree(owner).readFrom(cin);
        }
        finally {
          // Closed in finally so the stream is released whether or not the read succeeds.
          cin.close();
        }
        // finish downloading remote file list
        ExchangeBackupJob.getEvent(owner).fireLogInfoEvent(ExchangeBackupJob.getResources(owner).getString("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
        return;
      }
      catch (Exception ex) {
        if (ExchangeBackupJob.getCancelled(owner)) {
          return;
        }
        ExchangeBackupJob.getEvent(owner).fireLogInfoEvent(ExchangeBackupJob.getResources(owner).getString(ex.getMessage()));
        ExchangeBackupJob.getSharedLock(owner).waitFor(SLEEP_INTERVAL);
        continue;
      }
    }
    // Reached only after every attempt has failed; a cancellation returns earlier without firing
    // this event.
    if (!ExchangeBackupJob.getCancelled(owner))
      ExchangeBackupJob.getEvent(owner).fireInterruptedBySystemEvent("Cannot get remote file list");
  }

  private final ExchangeBackupJob owner;
}
