/*
 * Runs a MySQL seed load as a task. The constructor finds the set, fixes one timestamp for the
 * job, prepares the dump writer, begins the log monitor and attaches the listener. run drives
 * runBackup and, however it ends, detaches the listener and ends the monitor. runBackup dumps the
 * databases, collects the set folder's files into a tree, lets RequestGenerator2 write them into
 * the output folder, then adds the set's info and a log. The status field is carried through the
 * generator and may be changed by the listener through setStopStatus; it picks the message of the
 * completed event.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

/**
 * The seed load of a MySQL backup set (SeedLoad): the selected databases are dumped with mysqldump
 * into the set's folder as for a backup (JournalWriter), then the dumps are written into the output
 * folder as a seed load, with its log, instead of being uploaded.
 */
public class MySqlSeedJob extends BackupTask2
{
    private ObcRes res = AppContext.getObcRes();
    private AppContext context;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private String outputDir;
    private String timestamp;
    private long startTime;
    /**
     * A message key, not text; it is looked up with res.getMessage only when the completed event
     * fires.
     */
    private String status = "BS_STOP_SUCCESS";
    private JournalWriter journalWriter;
    private FileTreeBuilder collectedFiles;
    private BackupMonitor logWriter;

    private boolean stopped = false;

    // Keeps the run's log, and the status the seed load ends with.
    private EventListener listener = new LogEventAdapter(this);

    /**
     * The monitor is begun and the listener attached here, so run must follow for them to be ended
     * and detached again.
     */
    public MySqlSeedJob(AppContext context, String backupSetId, String backupType, String outputDir, BackupSetEvent event)
    {
        super(event);
        this.context = context;
        this.backupSet = context.getBackupSetManager().findBackupSet(backupSetId);
        this.outputDir = outputDir;
        this.event = event;
        this.timestamp = BackupTask2.getTimestamp();
        Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
        // When the timestamp cannot be parsed, the current time is used, so startTime is always
        // set.
        this.startTime = (date == null) ? System.currentTimeMillis() : date.getTime();

        // The dumps go under the destination folder, in a subfolder named by the set ID.
        File dumpDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
        this.journalWriter = new JournalWriter(backupSet.getDbUserName(), backupSet.getUserName(), backupSet.getPassword(),
                dumpDir.getAbsolutePath(), startTime, backupSet, event);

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
            // The error is fired while the listener is still attached, so it reaches the log
            // before the finally block detaches it.
            event.fireLogErrorEvent(e);
        }
        finally
        {
            // The listener is detached before the monitor ends, so later events on this event
            // source no longer reach it.
            event.removeListener(listener);
            logWriter.end();
        }
    }

    /**
     * Pre-commands, the dumps, post-commands, then the seed load of the dumps; the completed event
     * goes out however it ends.
     */
    private final void runBackup() throws IOException
    {
        enableBackupPrivilegeIfNeeded(backupSet);
        // The lowered priority stays with this thread after the job ends.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try
        {
            event.fireLogInfoEvent(res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION));
            runPreCommands(backupSet.getHistoryList());
            try
            {
                // A dump failure is only logged, so post-commands still run and the seed load goes
                // on with whatever was dumped; other exceptions still run the post-commands and
                // then propagate.
                journalWriter.flush();
            }
            catch (IOException e)
            {
                event.fireLogErrorEvent(e.getMessage());
            }
            finally
            {
                runPostCommands(backupSet.getTempList());
            }
            journalWriter.start(startTime);

            collectedFiles = new FileTreeBuilder(ConfigItem.openStore(backupSet.getBackupSetDir()), context);
            collectedFiles.reset();
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_START_COLLECT_FILES"));
            // buildTree returns the tree that is kept, so the release in the finally block acts on
            // that one; the field is still null only when the run fails before the builder is
            // made.
            collectedFiles = collectedFiles.buildTree(backupSet, event, startTime);
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));

            RequestGenerator2 reportGenerator = new RequestGenerator2(collectedFiles, backupSet, timestamp, outputDir, event);
            // The generator starts from the status so far, which logged warnings or errors may
            // already have changed, and its stop status replaces it.
            reportGenerator.setStopStatus(status);
            reportGenerator.run();
            status = reportGenerator.getStopStatus();

            // The set's info and the log are written only when the generator returned normally.
            DecryptSetFiles.saveSetInfo(backupSet, outputDir);
            writeLogFile();
        }
        finally
        {
            if (collectedFiles != null)
                collectedFiles.release();
            event.fireCompletedEvent(res.getMessage(status));
        }
    }

    /**
     * The seed load's log, <output>/db/BackupSet/<set ID>/<job>.log, with the lines every seed
     * load has.
     */
    private final void writeLogFile() throws IOException
    {
        File dir = new File(outputDir + File.separator + "db" + File.separator + "BackupSet" + File.separator + backupSet.getBackupSetId());
        // mkdirs after the purge makes sure the folder exists for the writer.
        FileUtil.purge(dir, System.currentTimeMillis(), true);
        dir.mkdirs();

        // Each line becomes "<millis>,<type>,,0,<text>,", for example "<millis>,info,,0,Seed
        // Load,".
        String[] lines = new String[] {
            "info,,0," + res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION) + ",",
            "info,,0," + res.getMessage("BS_PRECMD_START") + ",",
            "info,,0," + res.getMessage("BS_PRECMD_STOP") + ",",
            "start,,0,,",
            "info,,0,Seed Load,",
            "info,,0," + res.getMessage("BS_POSTCMD_START") + ",",
            "info,,0," + res.getMessage("BS_POSTCMD_STOP") + ",",
            "info,,0,BS_STOP_SUCCESS,"
        };
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(dir, timestamp + ".log")));
        try
        {
            for (int i = 0; i < lines.length; i++)
            {
                // The time prefixed is when the line is written, not when the step ran.
                writer.write(System.currentTimeMillis() + "," + lines[i]);
                writer.newLine();
            }
        }
        finally
        {
            // Closed in the finally block so the file is released even when a write fails.
            writer.close();
        }
    }

    /**
     * Accessors of the log listener (LogEventAdapter).
     */
    static final BackupMonitor getLogPanel(MySqlSeedJob job)
    {
        return job.logWriter;
    }

    static final BackupSetEvent getLogEventSource(MySqlSeedJob job)
    {
        return job.event;
    }

    static final ObcRes getMessages(MySqlSeedJob job)
    {
        return job.res;
    }

    /**
     * Returns the value assigned, as a Java assignment expression does.
     */
    static final String setStopStatus(MySqlSeedJob job, String status)
    {
        return job.status = status;
    }

    static final boolean setStopped(MySqlSeedJob job, boolean stopped)
    {
        return job.stopped = stopped;
    }
}
