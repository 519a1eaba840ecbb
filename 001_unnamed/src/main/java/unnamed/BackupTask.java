/*
 * Runs one backup job for a backup set taken from the session profile and reports progress through
 * a BackupSetEvent. The constructor resolves the set, derives the start time from the timestamp,
 * creates the journal writer and registers a listener. run wraps runBackup between the start and
 * end of a log session and always unregisters the listener afterwards. The monitor thread and the
 * listener both receive this task. They read and change its private state only through the
 * package-level static accessors at the end of the class.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.EventListener;

public class BackupTask extends BackupTask2 {
    /**
     * The monitor thread is started only when the set has paths or filters selected. Thread.start
     * allows this only once, so a task runs at most once.
     */
    private Thread monitorThread = new BackupInterruptMonitor(this);
    private EventListener eventListener = new LogServerListener(this);
    private ObcRes res = AppContext.getRes();

    private boolean completed = false;
    private boolean cancelled = false;
    private PausableTimer stateLock = new PausableTimer();
    /**
     * Supplies the value passed to StartBackupLogFile on each log start.
     */
    private Counter keyProvider = new Counter();

    private long startTime;

    private AppContext context;

    private BackupSet backupSet;

    private BackupSetEvent event;

    private String timestamp;

    private String comment;

    private BackupMonitor logSession;

    private JournalWriter reporter;

    private File backupDir;

    public BackupTask(AppContext context, String sourceName, String timestamp, String comment,
            BackupSetEvent event) {
        super(event);

        this.context = context;
        backupSet = context.getProfile().findSourceById(sourceName);
        this.event = event;
        this.comment = comment;
        this.timestamp = timestamp;

        Date d = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
        // The timestamp is parsed with pattern yyyy-MM-dd-HH-mm-ss. For example,
        // 2000-01-02-03-04-05 becomes that moment in milliseconds. A null parse result falls back
        // to the current time.
        startTime = (d == null) ? System.currentTimeMillis() : d.getTime();

        // The journal home is <destination dir>/<backup set id>.
        File hDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

        String dbUsername = backupSet.getDbUserName();
        String username = backupSet.getUserName();
        String password = backupSet.getPassword();

        reporter = new JournalWriter(dbUsername, username, password, hDir.getAbsolutePath(),
                startTime, backupSet, event);

        // The listener is removed only in run's finally, so a task that is built but never run
        // keeps it registered.
        event.addListener(eventListener);
        backupDir = getTempFile(context, backupSet, timestamp);
    }

    public final void run() {
        startLogSession();

        try {
            runBackup();
        } catch (Exception e) {
            event.fireLogErrorEvent(e);
        } finally {
            event.removeListener(eventListener);
            endLogSession();
        }
    }

    private final void runBackup() throws InterruptedException {
        // The flag is reset at the start, so a cancel from an earlier run does not carry over. The
        // monitor or the listener may set it later through setCancelled.
        cancelled = false;

        enableBackupPrivilegeIfNeeded(backupSet);

        // Priority 1 is Thread.MIN_PRIORITY.
        Thread.currentThread().setPriority(1);

        try {
            String product = new StringBuffer().append(AppConfig.id).append(" (").append(
                    AppConfig.getVersion()).append(")").toString();
            String startMsg = res.format("BS_START", product, Constants.BUILD);

            event.fireLogInfoEvent(startMsg);
            event.fireLogServerInfoEvent(startMsg);

            // With no selected paths and no filters, only a warning is logged. The monitor never
            // starts and completed stays false, but the finally below still pauses stateLock.
            if (backupSet.getSelectedPaths().isEmpty() && backupSet.getFilters().isEmpty()) {
                event.fireLogWarnEvent(res.getString("NO_FILE_SELECTED_BACKUP"));
                return;
            }

            monitorThread.start();

            // The 500 ms sleep happens after the monitor starts and before the server log start is
            // sent.
            Thread.sleep(500);
            sendLogStart();
            runPreCommands(backupSet.getHistoryList());

            // Post commands run even if the flush throws. Because flushReporter catches its own
            // errors, a failed flush still leaves completed set to true.
            try {
                flushReporter();
            } finally {
                runPostCommands(backupSet.getTempList());
            }

            completed = true;
        } finally {
            // The pause runs on every exit from runBackup, including the early return and
            // exceptions.
            stateLock.pause();
        }
    }

    private final void flushReporter() {
        // Once cancelled, the flush is skipped and nothing is logged.
        if (cancelled)
            return;
        try {
            reporter.flush();
        } catch (Exception e) {
            event.fireLogErrorEvent(e.getMessage());
        }
    }

    private final void sendLogStart() {
        if (cancelled)
            return;
        try {
            PropertyConfigFile config = context.getConfig();

            String username = config.getId();
            String password = config.getPassword();

            StartBackupLogFile log = new StartBackupLogFile(username, password, backupSet
                    .getBackupSetId(), timestamp, keyProvider.nextValue(), context);

            InputStream is = log.execute();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String reply = br.readLine();

            // Only this exact reply counts as success. Any other reply, including a null one at
            // end of stream, is thrown and reported as an interruption by the system.
            if ("<Reply><OK/></Reply>".equals(reply))
                return;

            throw new Exception(reply);
        } catch (Exception e) {
            String logStartErrMsg = res.format("BS_LOG_START_ERROR", e.getMessage());
            event.fireInterruptedBySystemEvent(logStartErrMsg);
        }
    }

    private final void startLogSession() {
        logSession = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
        logSession.begin();
    }

    private final void endLogSession() {
        if (logSession != null)
            logSession.end();
    }

    static final BackupSet getBackupSet(BackupTask task) {
        return task.backupSet;
    }

    static final BackupSetEvent getEvent(BackupTask task) {
        return task.event;
    }

    static final boolean isCancelled(BackupTask task) {
        return task.cancelled;
    }

    static final PausableTimer getStateLock(BackupTask task) {
        return task.stateLock;
    }

    static final boolean isCompleted(BackupTask task) {
        return task.completed;
    }

    static final BackupMonitor getLogSession(BackupTask task) {
        return task.logSession;
    }

    static final File getBackupDir(BackupTask task) {
        return task.backupDir;
    }

    static final AppContext getContext(BackupTask task) {
        return task.context;
    }

    static final String getTimestamp(BackupTask task) {
        return task.timestamp;
    }

    /**
     * Returns the value it was given, so callers can set the flag and test it in one expression.
     */
    static final boolean setCancelled(BackupTask task, boolean cancelled) {
        task.cancelled = cancelled;
        return cancelled;
    }
}
