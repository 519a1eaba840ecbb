/*
 * Runs one backup job on its own thread. The constructor resolves the backup set, derives the job
 * time from the timestamp, builds the log writer and registers an event listener. run opens a
 * monitor file, performs the backup and then, whatever the outcome, detaches the listener and
 * closes the monitor file. performBackup logs the start, starts the monitor thread, asks the
 * server to start a backup log, runs pre-commands, applies the backup type and runs post-commands.
 * Static package accessors share the cancelled and completed flags, the timer and other state with
 * helper classes, and the timer is paused whenever the backup ends.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.EventListener;

/**
 * Monitors the remote process and encapsulates procedures to prepare, start and
 * stop a backup job.
 */
public class BackupJob2 extends BackupTask2 {

    private Thread monitorThread;
    private EventListener eventListener;
    private LocalStorage logWriter;
    private File logFile;
    private String backupType;
    private long timeMillis;

    /**
     * Supplies the sequence value sent with the start request.
     */
    private Counter settings;
    private PausableTimer lock;

    /**
     * True only on hosts that are not Mac, Windows or flagged non-Unix. It gates the chmod calls
     * in performBackup and prepareLogFile.
     */
    private static boolean chmodRequired =
            !AppConfig.isMac && !AppConfig.isWindows && !AppConfig.isNonUnix;

    /**
     * Other classes read and write this through isCancelled and setCancelled. sendStartRequest and
     * applyDatabaseMode do nothing once it is true.
     */
    private boolean cancelled;
    /**
     * Set only after the post-commands return without an exception. It stays false when no files
     * are selected.
     */
    private boolean completed;
    private String timestamp;
    private BackupMonitor lockFile;

    private ObcRes res;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private AppContext context;

    public BackupJob2(AppContext context, String backupSetId, String timestamp,
            String backupType, BackupSetEvent event)
                    throws LotusExpt, IOException {
        super(event);

        // Both helpers receive this before the remaining fields are assigned. The thread is not
        // started until performBackup.
        this.monitorThread = new InterruptWatcher4(this);
        this.eventListener = new EventLogListener(this);
        this.res = AppContext.getResources();
        this.completed = false;
        this.cancelled = false;
        this.lock = new PausableTimer();
        this.settings = new Counter();

        this.context = context;
        this.backupSet = context.getSession().getBackupSet(backupSetId);
        this.event = event;
        this.backupType = backupType;
        this.timestamp = timestamp;

        // If parseDate returns null for a timestamp that does not match yyyy-MM-dd-HH-mm-ss, the
        // current time is used, so the log writer always gets a time.
        Date date = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
        this.timeMillis = date == null ?
                System.currentTimeMillis() : date.getTime();

        // The destination is a subdirectory named after the backup set ID, inside the set's
        // destination directory.
        File destinationDir =
                new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
        String domainName = backupSet.getDomainName();

        this.logWriter = new LotusDominoBackup(destinationDir.getAbsolutePath(),
                timeMillis, domainName, backupSet, event,
                context.getInstallDir().getCanonicalPath());
        // This listener is removed again in the finally block of run.
        event.addListener(eventListener);
        logFile = getTempFile(context, backupSet, timestamp);
    }

    /**
     * Prepares the monitor file, runs the backup and reports any exception to
     * the backup set event.
     */
    public final void run() {
        // The monitor file is opened before the try. The finally detaches the listener added in
        // the constructor and closes that file.
        this.prepareLogFile();

        try {
            this.performBackup();
        } catch (Exception e) {
            // An exception from the backup is reported as a log error and is not rethrown.
            event.fireLogErrorEvent(e);
        } finally {
            event.removeListener(eventListener);
            releaseLogFile();
        }
    }

    private final void performBackup() throws InterruptedException {
        // Each run starts uncancelled; helpers may set the flag later through setCancelled.
        cancelled = false;
        enableBackupPrivilegeIfNeeded(backupSet);
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try {
            String os = AppConfig.osDescription
                    + " (" + AppConfig.getLocalHostName() + ")";
            String message = res.getMessage("BS_START", os, Constants.VERSION);
            event.fireLogInfoEvent(message);
            event.fireLogServerInfoEvent(message);

            // Creates the IPC directory and the running file if they are missing, then sets them
            // recursively to modes 777 and 666. Each chmod is awaited, and any failure is ignored
            // so that the backup goes on.
            if (chmodRequired) {
                try {
                    File ipcDir = backupSet.getIpcDir();
                    File runningFile = backupSet.getRunningFile();
                    if (!ipcDir.exists()) {
                        ipcDir.mkdirs();
                    }
                    String cmd1[] = new String[] {

                        "/bin/chmod", "-R", "777", ipcDir.getAbsolutePath()
                    };

                    Process p1 = Runtime.getRuntime().exec(cmd1);
                    p1.waitFor();
                    if (!runningFile.exists()) {
                        runningFile.createNewFile();
                    }
                    String cmd2[] = new String[] {

                        "/bin/chmod", "-R", "666", runningFile.getAbsolutePath()
                    };

                    Process p2 = Runtime.getRuntime().exec(cmd2);
                    p2.waitFor();
                } catch (Exception ex) {
                }
            }
            // The monitor thread starts before the selection check, and the current thread then
            // pauses 500 ms.
            monitorThread.start();
            Thread.sleep(500);
            // A set with neither selected paths nor filters only logs a warning. The outer finally
            // still pauses the timer, and completed stays false.
            if (backupSet.getSelectedPaths().isEmpty() &&
                    backupSet.getFilters().isEmpty()) {
                message = res.getMessage("NO_FILE_SELECTED_BACKUP");
                event.fireLogWarnEvent(message);
                return;
            }

            // A failed start request fires an interrupted-by-system event but does not throw, so
            // the later steps still run.
            sendStartRequest();
            runPreCommands(backupSet.getHistoryList());
            try {
                applyDatabaseMode();
            } finally {
                // Post-commands run even if applying the mode throws.
                runPostCommands(backupSet.getTempList());
            }
            this.completed = true;
        } finally {
            // The timer is paused on every exit path, including the early return and exceptions.
            lock.pause();
        }
    }

    private final void applyDatabaseMode() {
        if (cancelled) return;

        try {
            // Only the exact type DATABASE passes true to setVerified. Any other value, including
            // null, passes false.
            boolean database = "DATABASE".equals(backupType);
            logWriter.setVerified(database);
        } catch (LotusExpt e) {
            event.fireLogErrorEvent(e.getMessage());
        }
    }

    private final void sendStartRequest() {
        if (cancelled)
            return;
        try {
            PropertyConfigFile config = context.getServerConfig();
            String userName = config.getId();
            String password = config.getPassword();
            StartBackupLogFile2 request =
                    new StartBackupLogFile2(userName, password,
                            backupSet.getBackupSetId(), timestamp, settings.nextValue(), context);
            InputStream is = request.getResponseStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String response = reader.readLine();

            // Only a first line exactly equal to <Reply><OK/></Reply> counts as success. Any other
            // line, or null for an empty reply, is thrown and becomes an interrupted-by-system
            // event.
            if (!"<Reply><OK/></Reply>".equals(response)) {
                throw new Exception(response);
            }
        } catch (Exception e) {
            String msg = res.getMessage("BS_LOG_START_ERROR", e.getMessage());
            event.fireInterruptedBySystemEvent(msg);
        }
    }

    private final void prepareLogFile() {
        lockFile = new BackupMonitor(backupSet.getBackupSetId(), timestamp,
                context);
        // Same pattern as in performBackup, applied to the monitor file's directory (777) and the
        // file itself (666), followed by a 3-second pause. Failures are ignored and the file is
        // opened regardless.
        if (chmodRequired) {
            try {
                File monitorFile = lockFile.getMonitorFile();
                File monitorDir = monitorFile.getParentFile();
                if (!monitorDir.exists()) {
                    monitorDir.mkdirs();
                }
                String cmd1[] = new String[] {

                        "/bin/chmod", "-R", "777", monitorDir.getAbsolutePath()
                };

                Process p1 = Runtime.getRuntime().exec(cmd1);
                p1.waitFor();
                if (!monitorFile.exists()) {
                    monitorFile.createNewFile();
                }
                String cmd2[] = new String[] {

                        "/bin/chmod", "-R", "666", monitorFile.getAbsolutePath()
                };

                Process p2 = Runtime.getRuntime().exec(cmd2);
                p2.waitFor();
                Thread.sleep(3000);
            } catch (Exception ex) {
            }
        }
        lockFile.open();
    }

    private final void releaseLogFile() {
        // Closes the monitor file only if prepareLogFile has created it.
        if (lockFile != null) {
            lockFile.close();
        }
    }

    /**
     * These static accessors let other classes in the package read this job's private state.
     * setCancelled returns the value it stored.
     */
    static final BackupSet getBackupSet(BackupJob2 job) {
        return job.backupSet;
    }

    static final BackupSetEvent getEvent(BackupJob2 job) {
        return job.event;
    }

    static final boolean isCancelled(BackupJob2 job) {
        return job.cancelled;
    }

    static final PausableTimer getLock(BackupJob2 job) {
        return job.lock;
    }

    static final boolean isCompleted(BackupJob2 job) {
        return job.completed;
    }

    static final BackupMonitor getLockFile(BackupJob2 job) {
        return job.lockFile;
    }

    static final File getLogFile(BackupJob2 job) {
        return job.logFile;
    }

    static final AppContext getContext(BackupJob2 job) {
        return job.context;
    }

    static final String getTimestamp(BackupJob2 job) {
        return job.timestamp;
    }

    static final boolean setCancelled(BackupJob2 job, boolean cancelled) {
        job.cancelled = cancelled;
        return cancelled;
    }

}
