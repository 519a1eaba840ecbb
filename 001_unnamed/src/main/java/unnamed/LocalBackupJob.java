/*
 * Runs one local backup of a backup set into a destination directory when run is called. The
 * constructor resolves the set, fixes the start time, creates the storage engine, subscribes a
 * listener to the set's event object and starts a status monitor. runBackup then works through
 * pre-commands, the engine step, post-commands, file collection, result reporting and writing a
 * log file, in that order. The engine, collection and reporting steps return early once the
 * stopped flag is set. Progress and errors go out as events on the shared BackupSetEvent, and
 * cleanup unsubscribes the listener and stops the monitor after every run.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

public class LocalBackupJob extends BackupTask2
{
    /**
     * Root of the local destination; the reporter, the saved set information and writeLogFile all
     * work under it.
     */
    private String destDir;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private BackupMonitor statusMonitor;
    private File logDir;
    private String timestamp;
    /**
     * Changed only through setStopped; backupDatabase, collectFiles and reportResult check it on
     * entry, so a stop takes effect between steps, not inside one.
     */
    private boolean stopped = false;
    private RequestGenerator2 reporter;
    private long startTime;
    private LocalStorage backupEngine;
    private Thread monitorThread = new StopWatcherThread(this);
    private AppContext context;
    /**
     * Stays null until collectFiles runs; it then holds the tree that buildTree returns, which
     * goes to the reporter and is closed at the end.
     */
    private FileTreeBuilder2 collectedFiles;
    private PausableTimer stateLock = new PausableTimer();
    /**
     * Becomes true only after reportResult returns without an exception, and before the log file
     * is written.
     */
    private boolean completed = false;
    private String backupType;
    private EventListener listener = new DialogLogListener(this);
    private ObcRes res = AppContext.getObcRes();
    /**
     * Resource key for the final status; it starts as plain success, and reportResult or
     * setStopStatus can replace it.
     */
    private String stopStatus = "BS_STOP_SUCCESS";

    public LocalBackupJob(AppContext appContext, String backupSetId, String backupType, String destDir, BackupSetEvent event)
        throws LotusExpt, IOException
    {
        super(event);
        this.context = appContext;
        this.backupSet = appContext.getBackupSetManager().getBackupSet(backupSetId);
        this.destDir = destDir;
        this.event = event;
        this.backupType = backupType;
        this.timestamp = BackupTask2.getTimestamp();

        // The timestamp is parsed back with the same pattern to give startTime; if parsing yields
        // null, the current clock is used instead.
        Date startDate = DateUtil.parseDate(this.timestamp, "yyyy-MM-dd-HH-mm-ss");
        this.startTime = (startDate == null ? System.currentTimeMillis() : startDate.getTime());

        // For a set whose destination directory is D and whose id is S1, the engine's base path is
        // D/S1, made absolute.
        File backupSetDir = new File(this.backupSet.getDestinationDir(), this.backupSet.getBackupSetId());

        String domainName = this.backupSet.getDomainName();
        this.backupEngine = createEngine(backupSetDir.getAbsolutePath(), this.startTime, domainName, this.backupSet, this.event, appContext.getWorkingDir().getCanonicalPath());

        this.event.addListener(this.listener);
        initStatusMonitor();

        // initStatusMonitor has just re-read the timestamp, so the temporary directory and the log
        // file name use that later value, not the one startTime came from.
        this.logDir = getTempFile(appContext, this.backupSet, this.timestamp);
        // collectedFiles is still null here; the reporter gets the real tree later through
        // setFileList in reportResult.
        this.reporter = new RequestGenerator2(this.collectedFiles, this.backupSet, this.timestamp, destDir, event);
    }

    /**
     * Any exception from the backup becomes an error event instead of propagating, and cleanup
     * runs on both paths.
     */
    public final void run()
    {
        try
        {
            runBackup();
        }
        catch (Exception ex)
        {
            this.event.fireLogErrorEvent(ex);
        } finally {
        	cleanup();
        }
    }

    private final void runBackup() throws IOException
    {
        // Runs before the try below, so if it throws, no completed event is fired and the
        // temporary directory is left alone; run still logs the error and cleans up.
        enableBackupPrivilegeIfNeeded(this.backupSet);

        // The backup yields to interactive work.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try
        {
            String str = this.res.dD("BS_START", AppConfig.id, Constants.version);
            this.event.fireLogInfoEvent(str);

            // The watcher thread starts after the start message is fired and before any
            // pre-command runs.
            this.monitorThread.start();
            runPreCommands(this.backupSet.getHistoryList());

            // The finally makes the post-commands run even when the engine step throws.
            try {
                backupDatabase();
            } finally {
                if (this.collectedFiles != null) {
                    this.collectedFiles.close();
                }
                runPostCommands(this.backupSet.getTempList());
            }

            collectFilesStep();

            reportResult();

            // A stopped job also reaches this line, because the steps it skipped returned
            // normally, so completed is set and the log file is still written.
            this.completed = true;

            writeLogFile();
        } finally {
	        // The completed event carries the text for the reporter's stop status and fires
	        // whether the steps above returned or threw.
	        String str = this.res.YP(this.reporter.getStopStatus());
	        this.event.fireCompletedEvent(str);

	        if (this.logDir.exists())
	            FileUtil.delete(this.logDir);

	        if (this.collectedFiles != null) {
	            this.collectedFiles.close();
	        }
        }
    }

    /**
     * The local copy of the set's Notes data; a Domino seed job copies a Domino server's instead.
     */
    protected LocalStorage createEngine(String basePath, long time, String iniFile, BackupSet backupSet, BackupSetEvent event, String appDir)
        throws LotusExpt
    {
        return new LotusNotesBackup(basePath, time, iniFile, backupSet, event, appDir);
    }

    private final void backupDatabase()
    {
    	if ( this.stopped )
    		return;

        try
        {
            // Verification is switched on only when backupType is exactly "DATABASE"; any other
            // value, null included, switches it off.
            boolean flag = "DATABASE".equals(this.backupType);
            this.backupEngine.setVerified(flag);
        } catch (LotusExpt expt) {
            // An engine failure is only logged, so the later steps still run.
            this.event.fireLogErrorEvent(expt.getMessage());
        }
    }

    private final void collectFilesStep() throws IOException {
        collectFiles();
    }

    private final void collectFiles() throws IOException {
    	if ( this.stopped )
    		return;

        // The record store is opened under the set's own directory and backs the tree builder,
        // which must be opened before buildTree is called.
        RecordStore recordStore = ConfigItem.openRecordStore(this.backupSet.getBackupSetDir());
        this.collectedFiles = new FileTreeBuilder2(recordStore, this.context);
        this.collectedFiles.open();

        this.event.fireLogInfoEvent(this.res.YP("BS_LOCAL_START_COLLECT_FILES"));
        // The returned tree replaces the builder in collectedFiles, so the reporter and the final
        // close act on the tree.
        this.collectedFiles = this.collectedFiles.buildTree(this.backupSet, this.event, this.startTime);
        this.event.fireLogInfoEvent(this.res.YP("BS_LOCAL_FINISH_COLLECT_FILES"));
    }

    private final void reportResult() throws IOException {
    	if ( this.stopped )
    		return;

        // Marker files in the temporary directory decide the status: a warning file alone gives
        // success-with-warning, and an error file wins because it is checked second.
        File errorFile = new File(this.logDir, "error");

        File warningFile = new File(this.logDir, "warning");
        if (warningFile.exists()) {
            this.stopStatus = "BS_STOP_SUCCESS_WITH_WARNING";
        }

        if (errorFile.exists()) {
            this.stopStatus = "BS_STOP_SUCCESS_WITH_ERROR";
        }

        this.reporter.setFileList(this.collectedFiles);
        this.reporter.setStopStatus(this.stopStatus);
        this.reporter.run();

        // Set information is saved to the destination only after the reporter's run has returned.
        DecryptSetFiles.saveSetInfo(this.backupSet, this.destDir);
    }

    private final void initStatusMonitor()
    {
        // Overwrites the timestamp that the constructor set; the monitor and every file name
        // created later use this value.
        this.timestamp = BackupTask2.getTimestamp();
        this.statusMonitor = new BackupMonitor(this.backupSet.getBackupSetId(), this.timestamp, this.context);
        this.statusMonitor.start();
    }

    private final void cleanup() {
        this.event.removeListener(this.listener);
        if (this.statusMonitor != null)
            this.statusMonitor.stop();
    }

    private final void writeLogFile()
        throws IOException
    {
        // With destDir D and set id S1 this is D/db/BackupSet/S1, and the log written into it is
        // D/db/BackupSet/S1/<timestamp>.log.
        File backupSetDbDir = new File(new StringBuffer().append(this.destDir).append(File.separator).append("db").append(File.separator).append("BackupSet").append(File.separator).append(this.backupSet.getBackupSetId()).toString());

        // An existing directory is passed to archiveExisting with the current time, then mkdirs
        // makes sure the directory is there.
        FileUtil.archiveExisting(backupSetDbDir, System.currentTimeMillis(), true);
        backupSetDbDir.mkdirs();
        File logFile = new File(backupSetDbDir, new StringBuffer().append(this.timestamp).append(".log").toString());

        BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));

        // Each of the eight lines reads <millis>,<kind>,,0,<message>, and its kind is info on all
        // but the start line; the last message is the literal BS_STOP_SUCCESS, whatever stopStatus
        // holds.
        String[] lines = new String[8];
        lines[0] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,").append(this.res.dD("BS_START", AppConfig.id, Constants.version)).append(",").toString();

        lines[1] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,").append(this.res.YP("BS_PRECMD_START")).append(",").toString();

        lines[2] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,").append(this.res.YP("BS_PRECMD_STOP")).append(",").toString();

        lines[3] = new StringBuffer().append(System.currentTimeMillis()).append(",start,,0,,").toString();

        lines[4] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,Seed Load,").toString();

        lines[5] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,").append(this.res.YP("BS_POSTCMD_START")).append(",").toString();

        lines[6] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,").append(this.res.YP("BS_POSTCMD_STOP")).append(",").toString();

        lines[7] = new StringBuffer().append(System.currentTimeMillis()).append(",info,,0,BS_STOP_SUCCESS,").toString();
        try
        {
            for (int i = 0; i < lines.length; i++) {
                writer.write(lines[i]);
                writer.newLine();
            }
        } finally {
        	// Closing in finally releases the file even when a write fails.
        	writer.close();
        }
    }

    /**
     * These static accessors expose the job's private state to other classes in the package; each
     * setter returns the value it stored.
     */
    static final BackupSet getBackupSet(LocalBackupJob job) {
        return job.backupSet;
    }

    static final BackupSetEvent getEvent(LocalBackupJob job) {
        return job.event;
    }

    static final boolean isStopped(LocalBackupJob job) {
        return job.stopped;
    }

    static final PausableTimer getStateLock(LocalBackupJob job) {
        return job.stateLock;
    }

    static final boolean isCompleted(LocalBackupJob job) {
        return job.completed;
    }

    static final BackupMonitor getStatusMonitor(LocalBackupJob job) {
        return job.statusMonitor;
    }

    static final String setStopStatus(LocalBackupJob job, String stopStatus) {
        job.stopStatus = stopStatus;
        return stopStatus;
    }

    static final ObcRes getRes(LocalBackupJob job) {
        return job.res;
    }

    static final boolean setStopped(LocalBackupJob job, boolean stopped) {
        job.stopped = stopped;
        return stopped;
    }
}
