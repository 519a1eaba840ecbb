/*
 * Runs an Oracle seed load as a task. The constructor finds the set, fixes one timestamp for the
 * job, begins the log monitor and attaches the listener; run drives runBackup and, however it
 * ends, detaches the listener and ends the monitor. runBackup copies the database files, collects
 * the set folder's files into a tree and lets RequestGenerator2 write them into the output folder.
 * The listener and the generator share the status field, which picks the message of the completed
 * event.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.Iterator;

/**
 * The seed load of an Oracle backup set (SeedLoad): the selected tablespaces (or, for "LOG", the
 * archived logs) are copied into the set's folder as for a backup (OracleDatabaseBackup), then the
 * copies are written into the output folder as a seed load instead of being uploaded.
 */
public class OracleSeedJob extends BackupTask2
{
    private ObcRes res = AppContext.getObcRes();
    private AppContext context;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private String backupType;
    private String outputDir;
    private String timestamp;
    private long startTime;
    /**
     * A message key, looked up only when the completed event fires.
     */
    private String status = "BS_STOP_SUCCESS";
    private FileTreeScanner collectedFiles;
    private BackupMonitor logWriter;

    // Keeps the run's log, and the status the seed load ends with.
    private EventListener listener = new AbstractLogListener()
    {
        public void doLogInfo(LogEvent e)
        {
            logWriter.logInfo(e.toString());
        }

        public void doLogWarn(LogEvent e)
        {
            logWriter.logWarn(e.toString());
            // A warning lowers only plain success; once an error set BS_STOP_SUCCESS_WITH_ERROR, a
            // later warning leaves it as it is.
            if ("BS_STOP_SUCCESS".equals(status))
                status = "BS_STOP_SUCCESS_WITH_WARNING";
        }

        public void doLogError(LogEvent e)
        {
            Object payload = e.getPayload();
            // An exception payload logs its message, any other payload the event's text.
            logWriter.logError(payload instanceof Exception ? ((Exception) payload).getMessage() : e.toString());
            // Set whatever the status was before, so an error overrides an earlier warning.
            status = "BS_STOP_SUCCESS_WITH_ERROR";
        }
    };

    public OracleSeedJob(AppContext context, String backupSetId, String backupType, String outputDir, BackupSetEvent event)
    {
        super(event);
        this.context = context;
        this.backupSet = context.getBackupSetManager().findBackupSet(backupSetId);
        this.backupType = backupType;
        this.outputDir = outputDir;
        this.event = event;
        this.timestamp = BackupTask2.getTimestamp();
        Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
        // When the timestamp cannot be parsed, the current time is used.
        this.startTime = (date == null) ? System.currentTimeMillis() : date.getTime();
        this.logWriter = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
        this.logWriter.begin();
        event.addListener(listener);
    }

    public final void run()
    {
        try
        {
            runBackup();
        }
        catch (Exception e)
        {
            // Fired before the finally block detaches the listener, so the error is logged and the
            // status set to error.
            event.fireLogErrorEvent(e);
        }
        finally
        {
            event.removeListener(listener);
            // The listener is detached first, so no later event writes to the ended monitor.
            logWriter.end();
        }
    }

    /**
     * Pre-commands, the copy of the database files, post-commands, then the seed load of the
     * copies; the completed event goes out however it ends.
     */
    private final void runBackup() throws Exception
    {
        enableBackupPrivilegeIfNeeded(backupSet);
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try
        {
            event.fireLogInfoEvent(res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION));
            runPreCommands(backupSet.getHistoryList());
            try
            {
                // A failed copy is only logged, through the listener that sets the error status;
                // post-commands still run and the files already in the folder are still collected.
                backupDatabase();
            }
            catch (Exception e)
            {
                event.fireLogErrorEvent(e.getMessage());
            }
            finally
            {
                runPostCommands(backupSet.getTempList());
            }

            collectedFiles = new FileTreeScanner(ConfigItem.openStore(backupSet.getBackupSetDir()), context);
            collectedFiles.open();
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_START_COLLECT_FILES"));
            // The returned tree replaces the scanner, and the finally block releases whichever is
            // held.
            collectedFiles = collectedFiles.buildFileTree(backupSet, event, startTime);
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));

            RequestGenerator2 reportGenerator = new RequestGenerator2(collectedFiles, backupSet, timestamp, outputDir, event);
            // The generator starts from the status the copy left and hands back the status the
            // seed load ends with.
            reportGenerator.setStopStatus(status);
            reportGenerator.run();
            status = reportGenerator.getStopStatus();

            DecryptSetFiles.saveSetInfo(backupSet, outputDir);
        }
        finally
        {
            if (collectedFiles != null)
                collectedFiles.release();
            // Fired after the release, with the final status, however runBackup ends.
            event.fireCompletedEvent(res.getMessage(status));
        }
    }

    /**
     * The same copy as BackupJob makes: the selected tablespaces with the control and parameter
     * files and archived logs, or the archived logs alone.
     */
    private final void backupDatabase() throws Exception
    {
        // The copies go under the destination folder, in a subfolder named by the set ID.
        String destination = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId()).getAbsolutePath();
        OracleDatabaseBackup dbBackup = new OracleDatabaseBackup(context, backupSet.getHostAddress(), backupSet.getDbUser(),
            backupSet.getInstanceName(), backupSet.getUserName(), backupSet.getPassword(), destination);
        try
        {
            if ("LOG".equals(backupType))
            {
                dbBackup.runArchivedLogBackup(event, backupSet.getTimeoutSeconds());
                // Returning inside the try block still runs close2 in the finally block.
                return;
            }
            Collection tablespaces = new ArrayList();
            for (Iterator i = dbBackup.getTablespaceNames().iterator(); i.hasNext();)
            {
                String name = (String) i.next();
                // A tablespace is taken only when the set selects "Oracle Database Server" joined
                // by the platform separator to its name, for example "Oracle Database
                // Server/USERS" where the separator is a slash.
                if (backupSet.isSelectedPath("Oracle Database Server" + File.separator + name))
                    tablespaces.add(name);
            }
            dbBackup.backupDatabase(event, tablespaces, backupSet.getTimeoutSeconds());
        }
        finally
        {
            // Runs for both types and on failure too, so the database connection is closed before
            // post-commands run.
            dbBackup.close2();
        }
    }
}
