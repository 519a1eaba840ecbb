/*
 * Runs one backup job for a backup set. The constructor loads the set, fixes the start time,
 * attaches a log listener to the event and starts a BackupMonitor session, and run performs
 * runBackup and then always calls cleanup. runBackup keeps a fixed order: backup privilege, low
 * thread priority, start message, stop-monitor thread, pre-commands, then the system state backup
 * with post-commands in a finally. After that come removal of old system state files, file tree
 * collection, and finishBackup, which sets the result and runs the reporter. The later steps
 * return early once cancelled is set, and the static accessors at the end read or set the job's
 * private fields.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.EventListener;

/**
 * This class contains implementation for MS Exchange backup.
 */
public class ExchangeBackupJob2
    extends BackupTask2
{
    private BackupSet backupSet;
    private BackupSetEvent event;
    /**
     * Checked at the start of each later step; changed only through setCancelled.
     */
    private boolean cancelled = false;
    /**
     * Set only after finishBackup returns without throwing; it decides where the stop message
     * comes from.
     */
    private boolean completed = false;

    private Thread worker = new BackupStopMonitor(this);

    private BackupMonitor logSession;

    private EventListener eventListener = new BackupLogListener2(this);

    private ObcRes resources3 = AppContext.getResources();

    private String label;

    private String startTime;
    private long startTimeMillis;

    /**
     * The stop status used when the job did not complete; finishBackup may raise it to the warning
     * or error variant.
     */
    private String resultKey = "BS_STOP_SUCCESS";
    private PausableTimer statusHolder = new PausableTimer();

    private AppContext context;
    private FileTreeBuilder fileCollector;
    private RequestGenerator2 reporter;
    private SystemStateFiles systemStateBackup;

    private long deadlineMillis;

    private File workingDir;

    /**
     * Created only when AppConfig.isWindows is true, and left null otherwise.
     */
    protected static WindowsUtil windowsUtil;

    static
    {
        windowsUtil = null;
        if (AppConfig.isWindows)
        {
            windowsUtil = new WindowsUtil();
        }
    }

    public ExchangeBackupJob2(AppContext context, String name, String sourceType, String label, BackupSetEvent event) throws SystemStateExpt$SystemStateNotAvailable
    {
        super(event);
        this.context = context;
        backupSet = context.getBackupSetManager().loadBackupSet(name);
        this.label = label;
        this.event = event;

        this.startTime = getTimestamp();
        Date date = DateUtil.parseDate(startTime, "yyyy-MM-dd-HH-mm-ss");
        // The start time in milliseconds comes from the timestamp parsed with the pattern
        // yyyy-MM-dd-HH-mm-ss, or from the current time if parsing returns null. It dates the
        // system state files and the file tree build.
        this.startTimeMillis = date == null ? System.currentTimeMillis() : date.getTime();

        // Directory used to store system state files and used as working directory of job
        File systemStateDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
        systemStateBackup = new SystemStateFiles(systemStateDir.getAbsolutePath(), startTimeMillis);

        event.addListener(eventListener);

        // initLogSession overwrites startTime with a new timestamp, so workingDir and the reporter
        // use that later value rather than the one parsed above.
        initLogSession();

        this.workingDir = getTempFile(context, backupSet, startTime);
        // fileCollector is still null here; the collected tree reaches the reporter later through
        // setFileList in finishBackup.
        reporter = new RequestGenerator2(fileCollector, backupSet, startTime, label, event);
    }

    /**
     * Exceptions from runBackup become a log error event instead of leaving the thread, and
     * cleanup runs either way.
     */
    public final void run()
    {
        try
        {
            runBackup();
        }
        catch (Exception e)
        {
            event.fireLogErrorEvent(e);
        }
        finally
        {
            cleanup();
      	}
    }

    private final void runBackup() throws IOException
    {
        enableBackupPrivilegeIfNeeded(backupSet);

        // Lowers this thread's priority for the rest of the job; nothing here restores it.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        try
        {
            String start = resources3.formatMessage("BS_START", AppConfig.id, Constants.version);
            event.fireLogInfoEvent(start);

            // The stop-monitor thread starts before any command runs and is not joined here.
            worker.start();
            runPreCommands(backupSet.getHistoryList());

            try
            {
                runSystemStateBackup();
            }
            finally
            {
                if (fileCollector != null)
                {
                    fileCollector.aborted = true;
                }

                // Post-commands run even when the system state backup throws.
                runPostCommands(backupSet.getTempList());
            }

            // The deadline is one second past the current time, and applyDeadline passes it to
            // deleteOldFiles.
            deadlineMillis = System.currentTimeMillis() + 1000;
            applyDeadline();

            collectFiles();
            afterCollect();
            finishBackup();

            completed = true;
        }
        finally
        {
            // The completed event and the removal of the working directory happen even on failure.
            // The status comes from the reporter once finishBackup has run, else from the job's
            // result key.
            String stop = resources3.getMessage(completed ? reporter.getStopStatus() : resultKey);
            event.fireCompletedEvent(stop);

            // The working directory is deleted whether or not the job succeeded.
            if (workingDir.exists())
            {
                FileUtil.deleteTree(workingDir);
            }

            if (fileCollector != null)
            {
                fileCollector.close();
            }
        }
    }

    private final void applyDeadline()
    {
        if (cancelled)
        {
            return;
        }

        if (systemStateBackup != null)
        {
            systemStateBackup.deleteOldFiles(deadlineMillis);
        }
    }

    /**
     * The option is turned back on only if this method turned it off. If backupSystemState throws,
     * it is still turned back on.
     */
    private final void runSystemStateBackup()
    {
        if (cancelled)
        {
            return;
        }

        // switch the option off for the backup and back on afterwards if it was switched off here
        boolean optionEnabled = windowsUtil.isOptionEnabled();
        boolean optionDisabled = false;
        if (optionEnabled)
        {
            optionDisabled = windowsUtil.setOptionEnabled(false);
        }

        File systemStateDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

        String msg = resources3.formatMessage("BS_MSEXCHANGE_USING_WORKING_DIR", systemStateDir.getAbsolutePath());
        event.fireLogInfoEvent(msg);
        event.fireLogServerInfoEvent(msg);

        String systemStateBackupFileName = "SystemState.bkf";
        String hostName = "localhost";
        try
        {
          hostName = InetAddress.getLocalHost().getHostName().toUpperCase();
        }
        catch (UnknownHostException ue)
        {
        }

        // The path is destinationDir/backupSetId/HOSTNAME/SystemState.bkf, with the host name
        // upper-cased, or localhost when the lookup fails; host srv01 gives
        // .../SRV01/SystemState.bkf.
        String bkfPathAndName = systemStateDir.getAbsolutePath() + File.separator + hostName + File.separator + systemStateBackupFileName;

        try
        {
            // Skipped when systemStateBackup is null, and the option is still restored by the
            // finally.
            if (systemStateBackup != null)
            {
                String msg1 = resources3.formatMessage("BS_SYS_STATE_BACKUP_START", bkfPathAndName);
                event.fireLogInfoEvent(msg1);
                event.fireLogServerInfoEvent(msg1);

                // create backup file object
                File bkfFile = new File(systemStateBackup.appendTimestamp(bkfPathAndName));

                //run backup
                backupSystemState(backupSet, bkfPathAndName, bkfFile.getAbsolutePath(), context);
            }
        }
        finally
        {
            if (optionEnabled && optionDisabled)
            {
                windowsUtil.setOptionEnabled(true);
            }
        }
    }

    private final void collectFiles() throws EOFException, BackupException3
    {
        doCollectFiles();
    }

    private final void doCollectFiles() throws EOFException, BackupException3
    {
        if (cancelled)
        {
            return;
        }

        // The store comes from the set's own directory. buildTree returns the collector that is
        // kept in the field, and that one is later used by close and setFileList.
        RecordStore store = ConfigItem.createStore(backupSet.getBackupSetDir());

        fileCollector = new FileTreeBuilder(store, context);
        fileCollector.initialize();
        event.fireLogInfoEvent(resources3.getMessage("BS_LOCAL_START_COLLECT_FILES"));
        fileCollector = fileCollector.buildTree(backupSet, event, startTimeMillis);
        event.fireLogInfoEvent(resources3.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));
    }

    private final void afterCollect()
    {
    }

    private final void finishBackup() throws IOException
    {
        if (cancelled)
        {
            return;
        }

        // flag files in the working directory decide the final status
        File errorFlag = new File(workingDir, "error");
        File warnFlag = new File(workingDir, "warning");

        // The error flag is checked last, so when both files exist the result is
        // BS_STOP_SUCCESS_WITH_ERROR; with neither file, resultKey keeps its earlier value.
        if (warnFlag.exists())
        {
            resultKey = "BS_STOP_SUCCESS_WITH_WARNING";
        }

        if (errorFlag.exists())
        {
            resultKey = "BS_STOP_SUCCESS_WITH_ERROR";
        }

        reporter.setFileList(fileCollector);
        reporter.setStopStatus(resultKey);
        reporter.run();

        // The set info is saved only after the reporter has run.
        DecryptSetFiles.saveSetInfo(backupSet, label);
    }

    private final void initLogSession()
    {
        this.startTime = getTimestamp();
        logSession = new BackupMonitor(backupSet.getBackupSetId(), startTime, context);
        logSession.start();
    }

    /**
     * Removes the listener added in the constructor and stops the monitor session started by
     * initLogSession.
     */
    private final void cleanup()
    {
        event.removeListener(eventListener);
        if (logSession != null)
        {
            logSession.stop();
        }
    }

    /**
     * These static getters and setters take the job as a parameter, and the setters return the
     * value they stored.
     */
    static final BackupSet getBackupSet(ExchangeBackupJob2 job)
    {
        return job.backupSet;
    }

    static final BackupSetEvent getEvent(ExchangeBackupJob2 job)
    {
        return job.event;
    }

    static final boolean isCancelled(ExchangeBackupJob2 job)
    {
        return job.cancelled;
    }

    static final PausableTimer getStatusHolder(ExchangeBackupJob2 job)
    {
        return job.statusHolder;
    }

    static final boolean isCompleted(ExchangeBackupJob2 job)
    {
        return job.completed;
    }

    static final BackupMonitor getLogSession(ExchangeBackupJob2 job)
    {
        return job.logSession;
    }

    static final String setResultKey(ExchangeBackupJob2 job, String resultKey)
    {
        job.resultKey = resultKey;
        return resultKey;
    }

    static final ObcRes getResources(ExchangeBackupJob2 job)
    {
        return job.resources3;
    }

    static final boolean setCancelled(ExchangeBackupJob2 job, boolean cancelled)
    {
        job.cancelled = cancelled;
        return cancelled;
    }
}
