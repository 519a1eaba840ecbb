/*
 * Runs one backup of a BackupSet through a LotusNotesBackup job while reporting on a
 * BackupSetEvent. The constructor resolves the set, the backup time and the job, and registers
 * this task's listener. run starts a BackupMonitor, performs runBackup and then, whatever happens,
 * removes the listener and stops the monitor. runBackup logs a start banner, exits early when
 * nothing is selected, starts the BackupInterruptWatcher thread, sends the start request, and runs
 * the pre commands, the job step and the post commands before pausing the lock.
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

public class BackupTask3 extends BackupTask2
{
    /**
     * Both helpers receive this task during field initialization, before the constructor body has
     * assigned backupSet, event or context.
     */
    private Thread monitorThread = new BackupInterruptWatcher(this);
    private EventListener eventListener = new TaskEventListener2(this);
    private ObcRes res = AppContext.getResources();
    private boolean finished = false;
    private boolean cancelled = false;
    private PausableTimer lock = new PausableTimer();
    private Counter state = new Counter();

    private BackupSet backupSet;
    private AppContext context;
    private BackupSetEvent event;
    private String timestamp;
    private String backupType;
    private File file;
    private long timestampMillis;
    private BackupMonitor destination;
    private LocalStorage job;

    public BackupTask3(AppContext appContext, String backupSetId, String timestamp, String backupType,
        BackupSetEvent event) throws LotusExpt, IOException
    {
        super(event);

        this.context = appContext;
        this.backupSet = appContext.getBackupSetManager().getBackupSet(backupSetId);
        this.event = event;
        this.backupType = backupType;
        this.timestamp = timestamp;
        final Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
        // When DateUtil.parse returns null for the given timestamp, the job uses the moment of
        // construction instead.
        this.timestampMillis = date == null ? System.currentTimeMillis() : date.getTime();

        // Backups go to a folder named by the set id under the set's destination directory,
        // resolved to an absolute path.
        final String destinationDir =
            new File(this.backupSet.getDestinationDir(), this.backupSet.getBackupSetId()).getAbsolutePath();
        final String domainName = this.backupSet.getDomainName();

        this.job = new LotusNotesBackup(destinationDir, this.timestampMillis, domainName, this.backupSet, event,
                appContext.getDataDir().getCanonicalPath());

        // This registration is undone only at the end of run, so a task that is constructed but
        // never run keeps its listener on the event.
        event.addListener(this.eventListener);
        this.file = getTempFile(appContext, this.backupSet, timestamp);
    }

    public final void run()
    {
        startDestination();

        try
        {
            runBackup();
        }
        catch (final Exception e)
        {
            // Any exception from runBackup, including an interrupted sleep, is logged rather than
            // propagated.
            this.event.fireLogErrorEvent(e);
        }
        finally
        {
            this.event.removeListener(this.eventListener);
            finishDestination();
        }
    }

    private final void runBackup() throws InterruptedException
    {
        this.cancelled = false;
        enableBackupPrivilegeIfNeeded(this.backupSet);
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        try
        {
            final String versionInfo =
                AppConfig.id + " (" + AppConfig.getVersionString() + ")";
            final String startMessage = this.res.formatMessageTwoArgs("BS_START", versionInfo, Constants.BASE_DIR);
            this.event.fireLogInfoEvent(startMessage);
            this.event.fireLogServerInfoEvent(startMessage);

            // nothing to back up?
            if (this.backupSet.getSelectedPaths().isEmpty() && this.backupSet.getFilters().isEmpty())
            {
                // Returning here still pauses the lock in the outer finally block, but leaves
                // finished false and never starts the watcher thread.
                this.event.fireLogWarnEvent(this.res.getMessage("NO_FILE_SELECTED_BACKUP"));
                return;
            }

            this.monitorThread.start();

            // Give the monitor thread time to start.
            Thread.sleep(500);

            sendStartRequest();

            runPreCommands(this.backupSet.getHistoryList());

            try
            {
                // Post commands run even if the job step throws; finished is set only when both
                // steps complete without an exception.
                this.runDatabaseBackup();
            }
            finally
            {
                runPostCommands(this.backupSet.getTempList());
            }

            this.finished = true;
        }
        finally
        {
            this.lock.pause();
        }
    }

    private final void runDatabaseBackup()
    {
        if (this.cancelled)
            return;

        try
        {
            // The job step only passes a flag to the job: true exactly when backupType is
            // DATABASE, and false for any other value or null; a LotusExpt is logged by its
            // message.
            boolean forceFullBackup = "DATABASE".equals(this.backupType);
            this.job.setVerified(forceFullBackup);
        }
        catch (LotusExpt e)
        {
            this.event.fireLogErrorEvent(e.getMessage());
        }
    }

    private final void sendStartRequest()
    {
        if (this.cancelled)
            return;

        try
        {
            // The login and password from the config file, plus the next counter value, go into
            // the start request; only the exact reply line below counts as success.
            final PropertyConfigFile file = this.context.getConfigFile();
            final String login = file.getId();
            final String password = file.getPassword();
            final LogStartBackupEntry entry = new LogStartBackupEntry(login, password, this.backupSet.getBackupSetId(),
                    this.timestamp, this.state.nextValue(), this.context);

            final InputStream is = entry.openStream();
            final String reply = new BufferedReader(new InputStreamReader(is)).readLine();

            if (!"<Reply><OK/></Reply>".equals(reply))
                throw new Exception(reply);
        }
        catch (final Exception e)
        {
            // Every failure, from building the request to a rejected reply, is reported as a
            // system interruption rather than thrown, so runBackup goes on to the pre commands.
            final String error = this.res.formatMessage("BS_LOG_START_ERROR", e.getMessage());
            this.event.fireInterruptedBySystemEvent(error);
        }
    }

    /**
     * Create and start the backup monitor.
     */
    private final void startDestination()
    {
        this.destination = new BackupMonitor(this.backupSet.getBackupSetId(), this.timestamp, this.context);
        this.destination.start();
    }

    private final void finishDestination()
    {
        // Stops the monitor only if startDestination created one.
        if (this.destination != null)
            this.destination.stop();
    }

    /**
     * Package-level static accessors let other classes in the package read and change this task's
     * private state without instance getters.
     */
    static final BackupSet getBackupSet(BackupTask3 task)
    {
        return task.backupSet;
    }

    static final BackupSetEvent getEvent(BackupTask3 task)
    {
        return task.event;
    }

    static final boolean isCancelled(BackupTask3 task)
    {
        return task.cancelled;
    }

    static final PausableTimer getLock(BackupTask3 task)
    {
        return task.lock;
    }

    static final boolean isFinished(BackupTask3 task)
    {
        return task.finished;
    }

    static final BackupMonitor getDestination(BackupTask3 task)
    {
        return task.destination;
    }

    static final File getFile(BackupTask3 task)
    {
        return task.file;
    }

    static final AppContext getContext(BackupTask3 task)
    {
        return task.context;
    }

    static final String getTimestamp(BackupTask3 task)
    {
        return task.timestamp;
    }

    static final boolean setCancelled(BackupTask3 task, boolean cancelled)
    {
        task.cancelled = cancelled;
        return cancelled;
    }
}
