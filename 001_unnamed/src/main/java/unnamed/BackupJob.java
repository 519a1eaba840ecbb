/*
 * Runs one database backup job for a backup set. The constructor resolves the set and builds the
 * Oracle backup helper, and run() wraps the work in a backup monitor session. runBackup logs the
 * start, starts the worker thread, opens the server log, runs pre commands, backs up the data and
 * then runs post commands. State such as logStarted, completed and waiter is shared with other
 * classes through the static accessors at the end, each of which takes the job as an argument.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.Iterator;

public class BackupJob extends BackupTask2 {
    private Thread worker = new BackupThread(this);
    private EventListener listener = new ServerLogListener(this);
    private ObcRes resources = AppContext.getResources();
    /**
     * Reset to false at the start of runBackup. startRemoteLog skips its request while this is
     * true, and setLogStarted lets other classes change it.
     */
    private boolean logStarted = false;
    /**
     * Becomes true only after backupData and the post commands finish without an exception
     * escaping runBackup.
     */
    private boolean completed = false;
    private PausableTimer waiter = new PausableTimer();
    private Counter clientInfo = new Counter();
    private BackupSet backupSet;
    private BackupSetEvent event;
    private String timestamp;
    private String backupType;
    private BackupMonitor sessionLock;
    private long startTime;
    private AppContext context;
    private OracleDatabaseBackup dbBackup;
    private File dataFile;

    public BackupJob(final AppContext context,
                     final String backupSetId,
                     final String timestamp,
                     final String backupType,
                     final BackupSetEvent event) throws SQLException {
        super(event);
        this.context = context;
        backupSet = context.getBackupSetList().findBackupSet(backupSetId);
        this.event = event;
        this.backupType = backupType;
        this.timestamp = timestamp;
        // The timestamp is parsed with the pattern yyyy-MM-dd-HH-mm-ss. If parsing yields null,
        // for example for a string in another format, the current clock time becomes the start
        // time instead.
        final Date time = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
        startTime = time == null ? System.currentTimeMillis() : time.getTime();
        // The listener is added here and removed in run()'s finally block, so it stays attached
        // for the whole run even when runBackup fails.
        event.addListener(listener);
        final String userName = backupSet.getUserName();
        final String password = backupSet.getPassword();
        final String host = backupSet.getHostAddress();
        final String sid = backupSet.getDbUser();
        final String serviceName = backupSet.getInstanceName();
        String destination = backupSet.getDestinationDir();
        // Backups go into a subfolder named after the backup set id under the configured
        // destination, and that path is made absolute.
        destination = new File(destination, backupSet.getBackupSetId()).getAbsolutePath();
        dbBackup = new OracleDatabaseBackup(context,
                host,
                sid,
                serviceName,
                userName,
                password,
                destination);
        dataFile = getTempFile(context, backupSet, timestamp);
    }

    /**
     * Run the backup while the backup monitor is active.
     */
    public final void run() {
        // The monitor is started before the try block, so if acquireLock throws, releaseLock in
        // the finally block is not reached.
        acquireLock();
        try {
            runBackup();
        } catch (Exception e) {
            // Any exception from runBackup, including an InterruptedException from its sleep, is
            // reported as a log error and not rethrown.
            event.fireLogErrorEvent(e);
        } finally {
            // remove listener
            event.removeListener(listener);
            releaseLock();
        }
    }

    private final void runBackup() throws InterruptedException {
        logStarted = false;
        enableBackupPrivilegeIfNeeded(backupSet);
        // The calling thread stays at the lowest priority afterwards, because nothing here
        // restores it.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try {
            final String pid = AppConfig.id;
            final String buildDate = AppConfig.getBuildDate();
            // The process id reads as the application id followed by its build date in
            // parentheses.
            final String processId = new StringBuffer().append(pid).append(" (").append(buildDate).append(")").toString();
            final String message = resources.formatTwoArgs(
                    "BS_START", processId, BackupPaths.SYSTEM_INFO);
            event.fireLogInfoEvent(message);
            event.fireLogServerInfoEvent(message);
            // With neither selected paths nor filters there is nothing to back up. The job warns
            // and returns before the worker starts, and completed stays false.
            if (backupSet.getSelectedPaths().isEmpty()
                    && backupSet.getFilters().isEmpty()) {
                event.fireLogWarnEvent(resources.getText("NO_FILE_SELECTED_BACKUP"));
                return;
            }
            worker.start();
            // short pause after starting the worker thread
            Thread.sleep(500);
            startRemoteLog();
            runPreCommands(backupSet.getHistoryList());
            // backupData catches its own exceptions, so a failed backup still reaches completed =
            // true. The finally block only matters for throwables it does not catch.
            try {
                backupData();
            } finally {
                // run post commands
                runPostCommands(backupSet.getTempList());
            }
            completed = true;
        } finally {
            // The waiter is paused on every exit path, including the early return for an empty
            // selection.
            waiter.pause();
        }
    }

    private final void backupData() {
        final int timeout = backupSet.getTimeoutSeconds();
        try {
            try {
                // Only the DATABASE and LOG types do work. Any other type, DIFFERENTIAL included,
                // skips both branches and only closes the helper.
                if ("DATABASE".equals(backupType)) {
                    final Collection availables = dbBackup.getTablespaceNames();
                    for (Iterator iterator = availables.iterator(); iterator.hasNext();) {
                        final String table = (String)iterator.next();
                        final String tableName = new StringBuffer()
                                .append("Oracle Database Server")
                                .append(File.separator)
                                .append(table)
                                .toString();
                        // Unselected tablespaces are removed through the iterator. For example,
                        // tablespace USERS is kept only if the set selects the path "Oracle
                        // Database Server" + separator + "USERS".
                        if (!backupSet.isSelectedPath(tableName)) {
                            iterator.remove();
                        }
                    }
                    dbBackup.backupDatabase(event, availables, timeout);
                } else if ("LOG".equals(backupType)) {
                    dbBackup.runArchivedLogBackup(event, timeout);
                }
            } finally {
                // The database helper is closed whichever branch ran and whether or not it threw.
                dbBackup.close2();
            }
        } catch (Exception e) {
            // Only the exception message is logged and the error is not rethrown, so runBackup
            // goes on to its post commands.
            event.fireLogErrorEvent(e.getMessage());
        }
    }

    /**
     * Send the start of the backup log to the server.
     */
    private final void startRemoteLog() {
        // This method never sets logStarted itself; it only honours a value set elsewhere.
        if (logStarted) {
            return;
        }
        try {
            final PropertyConfigFile session = context.getConfigFile();
            final String id = session.getId();
            final String password = session.getPassword();
            final StartBackupLog log = new StartBackupLog(
                    id,
                    password,
                    backupSet.getBackupSetId(),
                    timestamp,
                    clientInfo.nextValue(),
                    context);
            // The server's reply is judged by its first line alone.
            final InputStream stream = log.openStream();
            final String line = new BufferedReader(
                    new InputStreamReader(stream)).readLine();
            // Any other line is thrown as the exception message and reported below. That includes
            // null when the reply is empty.
            if ("<Reply><OK/></Reply>".equals(line)) {
                return;
            }
            throw new Exception(line);
        } catch (Exception e) {
            final String message = resources.format(
                    "BS_LOG_START_ERROR",
                    e.getMessage());
            // A failed log start is reported as interrupted by the system, while runBackup itself
            // continues with the pre commands.
            event.fireInterruptedBySystemEvent(message);
        }
    }

    /**
     * Each call creates and starts a new monitor for this set and timestamp. releaseLock stops
     * whichever monitor was stored last.
     */
    private final void acquireLock() {
        sessionLock = new BackupMonitor(
                backupSet.getBackupSetId(),
                timestamp,
                context);
        sessionLock.startMonitor();
    }

    private final void releaseLock() {
        if (sessionLock != null) {
            sessionLock.stopMonitor();
        }
    }

    /**
     * Static accessors expose the job's private state to other classes in the package. Each one
     * reads from the job passed to it.
     */
    static final BackupSet getBackupSet(final BackupJob task) {
        return task.backupSet;
    }

    static final BackupSetEvent getEvent(final BackupJob task) {
        return task.event;
    }

    static final boolean isLogStarted(final BackupJob task) {
        return task.logStarted;
    }

    static final PausableTimer getWaiter(final BackupJob task) {
        return task.waiter;
    }

    static final boolean isCompleted(final BackupJob task) {
        return task.completed;
    }

    static final BackupMonitor getSessionLock(final BackupJob task) {
        return task.sessionLock;
    }

    static final File getDataFile(final BackupJob task) {
        return task.dataFile;
    }

    static final AppContext getContext(final BackupJob task) {
        return task.context;
    }

    static final String getTimestamp(final BackupJob task) {
        return task.timestamp;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    static final boolean setLogStarted(final BackupJob task, final boolean status) {
        return task.logStarted = status;
    }
}
