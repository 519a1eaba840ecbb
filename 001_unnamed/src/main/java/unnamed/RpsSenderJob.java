/*
 * Background sender job that runs three steps in order on each doAction pass: an optional weekly
 * full resync, a refresh of unlogged files, and a replication of unsynchronized files. Flags
 * shared between the steps control the order. Replication runs only after a successful refresh,
 * and a finished refresh is skipped until a weekly resync or a failure clears its flag.
 * stopSending sets the stopped flag that both steps check and cancels whichever scan is running.
 */
package unnamed;

import java.util.Calendar;

class RpsSenderJob extends AbstractWorkerThread {
private long lastRunTime = 0L;
private long lastResyncTime;
private boolean initialSyncDone;
private boolean unsyncReplicated;
private boolean unloggedRefreshed;
private AbstractFileScanner currentTask;
private ConfigStore configStore;
private FileManager fileManager;

public RpsSenderJob(TaskController settings, RpsLogger logger) {
    super(60100L, settings, logger, null);
    // Starting one day in the past lets the first due weekly check pass its one-day guard.
    lastResyncTime = System.currentTimeMillis() - 86400000L;
    configStore = settings.getSource();
    fileManager = configStore.getKeyStore();

    // With an uninitialized key store, or a status code of -1, every flag starts false so the
    // first pass refreshes and replicates everything.
    if (!fileManager.isInitialized()) {
        initialSyncDone = false;
        unsyncReplicated = false;
        unloggedRefreshed = false;
        return;
    }

    if (settings.getStatusCode() == -1) {
        initialSyncDone = false;
        unsyncReplicated = false;
        unloggedRefreshed = false;
        return;
    }

    initialSyncDone = true;
    unsyncReplicated = true;
    unloggedRefreshed = true;
}

public final TaskController getSettings() {
    return settings;
}

private final void resyncWeeklyIfDue() {
    int i = 12,j = 1;
    Calendar calendar = Calendar.getInstance();
    // Field 7 is DAY_OF_WEEK, where 1 means Sunday, and field 11 is HOUR_OF_DAY.
    int dayOfWeek = calendar.get(7);
    int hourOfDay = calendar.get(11);

    // Only on Sunday at noon
    if (!(dayOfWeek == j && hourOfDay == i)) {
        return;
    }

    // The 24-hour gap (86,400,000 ms) makes the resync fire once during the qualifying hour rather
    // than on every pass within it.
    if (System.currentTimeMillis() - lastResyncTime < 86400000L) {
        return;
    }

    target.logInfo("[WeeklyJob] Resyncing all files again");
    lastResyncTime = System.currentTimeMillis();
    initialSyncDone = false;
    unsyncReplicated = false;
    unloggedRefreshed = false;

    ResyncState.resetFlag = -1;
}

public final void refreshUnloggedFile()
{
    if (this.stopped) return;
    // Once a refresh has succeeded, later passes skip it until resyncWeeklyIfDue or a failure
    // clears the flag.
    if (this.unloggedRefreshed) return;

    String position = "[RPSSender.refreshUnloggedFile]";
    target.startRefreshUnlogged(position);

    this.currentTask = new UnloggedRefreshTask(this.settings, target);

    try
    {
      this.currentTask.scan();
      this.unloggedRefreshed = true;
    } catch (Exception e) {
      if (RpsProtocol.debugMode) {
        e.printStackTrace();
      }
      this.unloggedRefreshed = false; String s = new StringBuffer().append("[RPSSender.refreshUnloggedFile][Exception] ").append(e.getMessage()).toString();

      // After a failure the job waits 10 seconds before logging; the flag stays false so the next
      // pass retries.
      new PausableTimer().sleep(10000L);

      XmlStoreException ex = new XmlStoreException(s);
      XmlStoreException xte1 = ex; target.logException(xte1);
    } finally {
      target.endRefreshUnlogged(position);
      target.logInfo(this.currentTask.getPath());
    }
    // Clearing the task means a later stopSending does not cancel a scan that has already ended.
    this.currentTask = null;

    new PausableTimer().sleep(1000L);
}

public final void replicateUnsyncFile() {
    if (this.stopped) {
        return;
    }
    // Replication needs a successful unlogged refresh first; on failure the flag stays false so
    // the next pass tries again.
    if (!this.unloggedRefreshed) {
        return;
    }
    if (this.unsyncReplicated) {
        return;
    }

    String position = "[RPSSender.ReplicateFileUnsync]";
    target.startReplicateUnsync(position);

    this.currentTask = new UnsyncRefreshTask(this.settings, target);
    try
    {
      this.currentTask.scan();
      this.unsyncReplicated = true;
    } catch (Exception ex) {
      if (RpsProtocol.debugMode) {
        ex.printStackTrace();
      }
      this.unsyncReplicated = false;
      String s = new StringBuffer().append("[RPSSender.replicateFileUnsync][Exception] ").append(ex.getMessage()).toString();

      XmlStoreException xte1 = new XmlStoreException(s);
      XmlStoreException xte2 = xte1; target.logException(xte2);
    } finally {
      target.endReplicateUnsync(position);
      target.logInfo(this.currentTask.getPath());
    }

    this.currentTask = null;

    new PausableTimer().sleep(1000L);
}

@Override
protected final void onStart() {
    // Each start clears stopped, records the running thread as worker and registers it with the
    // target before running one pass.
    stopped = false;
    worker = Thread.currentThread();
    target.registerThread(Thread.currentThread());
    doAction();
}

public final void doAction() {
    try {
        resyncWeeklyIfDue();

        refreshUnloggedFile();

        replicateUnsyncFile();

        // Resetting this flag makes every pass replicate again, while the refresh flag stays set
        // between passes.
        this.unsyncReplicated = false;
    } catch (Exception ex) {
        // Exceptions from any step are logged and not rethrown, so the caller sees a normal
        // return.
        if (RpsProtocol.debugMode) {
            ex.printStackTrace();
        }
        String message = new StringBuffer().append("[RPSSender.doAction] ").append(ex.getMessage()).toString();

          XmlStoreException xte1 = new XmlStoreException(message);
          target.logException(xte1);
    }
}

@Override
public final void stopSending() {
    // stopped is set before cancelling, so the refresh and replication steps return early if they
    // are reached afterwards.
    stopped = true;
    if (currentTask != null) {
        currentTask.cancel();
    }
    super.stopSending();
}

@Override
protected final void releaseThread() {
    // This undoes the registration that onStart makes for the running thread.
    target.unregisterThread(Thread.currentThread());
}
}
