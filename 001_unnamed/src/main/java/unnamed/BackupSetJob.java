/*
 * Runs one backup of the SQL Server databases selected in a backup set, then builds its file list
 * and report. The constructor resolves the set, the timestamps, a BackupMonitor log writer, a
 * temporary set directory, the destination directory and a RequestGenerator2. run calls runBackup
 * and always ends with cleanup. runBackup goes in order through pre-commands, backupSqlDatabases,
 * post-commands, the file-time step for DATABASE backups, collectLocalFiles, finishBackup and
 * writeLogFile; on any outcome it then fires the completed event and removes the temporary
 * directory. The stopped flag makes the later steps return early.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLInstance;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.Iterator;

public class BackupSetJob extends BackupTask2
{
    /**
     * The watch thread and the stop logger are built around this job; the static accessors below
     * expose its private state to other classes in the package.
     */
    private Thread worker = new BackupWatchThread(this);
    private EventListener listener = new BackupStopLogger(this);
    private ObcRes res = AppContext.getResources();
    /**
     * Set through setStopped; backupSqlDatabases, collectLocalFiles and finishBackup return early
     * once it is true.
     */
    private boolean stopped;
    /**
     * Becomes true only after finishBackup has returned inside runBackup.
     */
    private boolean finished;
    private PausableTimer lock = new PausableTimer();

    /**
     * startTime comes from parsing the first timestamp with the pattern yyyy-MM-dd-HH-mm-ss,
     * falling back to the current clock when parsing gives null. initLogWriter then takes a new
     * timestamp, and that later value is the one getTempFile, the report generator and
     * writeLogFile use. backupDir is the set's destination directory plus its id: /dest and id 42
     * give /dest/42 with a / separator.
     */
    public BackupSetJob(AppContext context, String backupSetName, String backupType, String backupRoot, BackupSetEvent event) throws SQLServerExpt$SQLServerNotInstalled,
            SQLServerExpt$UnableToLoadLibrary {
        super(event);
        this.context = context;
        backupSet = context.getBackupSetManager().findBackupSet(backupSetName);
        this.backupRoot = backupRoot;
        this.event = event;
        this.backupType = backupType;
        timestamp = BackupTask2.getTimestamp();
        Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
        startTime = date == null ? System.currentTimeMillis() : date.getTime();
        event.addListener(listener);
        sqlBackup = new SqlServerBackupManager(event);
        initLogWriter();
        backupSetDir = getTempFile(context, backupSet, timestamp);
        backupDir = (new StringBuffer()).append(backupSet.getDestinationDir()).append(File.separator).append(backupSet.getBackupSetId()).toString();
        reportGenerator = new RequestGenerator2(collectedFiles, backupSet, timestamp, backupRoot, event);
    }

    /**
     * Exceptions from the backup are reported as log error events and not rethrown. cleanup runs
     * on every path, so the listener is always removed and the log writer ended.
     */
    public final void run() {
        try {
            runBackup();
        } catch (Exception e) {
            event.fireLogErrorEvent(e);
            return;
        } finally {
            cleanup();
        }
    }

    private void runBackup() throws IOException {
        enableBackupPrivilegeIfNeeded(backupSet);
        // Priority 1 is Thread.MIN_PRIORITY, so the backup yields to other work.
        Thread.currentThread().setPriority(1);
        try {
            String s = res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION);

            event.fireLogInfoEvent(s);
            // A Thread can be started only once, so a second run on the same job fails here and is
            // only logged by run.
            worker.start();
            runPreCommands(backupSet.getHistoryList());
            // The finally closes any open file tree and still runs the post-commands when
            // backupSqlDatabases throws.
            try {
                backupSqlDatabases();
            } finally {
                if (collectedFiles != null)
                    collectedFiles.close();
                runPostCommands(backupSet.getTempList());
            }
            backupDatabaseIfNeeded();
            doCollect();
            doNothing();
            finishBackup();
            finished = true;
            writeLogFile();
        } finally {
            // Runs even on failure: the completed event carries the message for the report
            // generator's stop status, and the temporary set directory is deleted.
            String s2 = res.getMessage(reportGenerator.getStopStatus());

            event.fireCompletedEvent(s2);
            if(backupSetDir.exists()) {
                FileUtil.deleteAll(backupSetDir);
            }
            if (collectedFiles != null)
                collectedFiles.close();
        }
    }

    /**
     * An instance is used only when its path Microsoft SQL Server/<instance> is selected or partly
     * selected and also contains the set's host address. A database is backed up only when its own
     * full path is selected. A failed database is logged and the next one is tried; any other
     * exception, such as one from listing instances, is logged and ends the method.
     */
    private final void backupSqlDatabases() {

        File file = new File(this.backupDir);

        // Only the direct entries of an existing directory are deleted; a missing one is created
        // along with its parents.
        if (file.exists()) {
            String[] names = file.list();
            for (int i = 0; i < names.length; i++) {
                File file2 = new File(file, names[i]);
                if (file2.exists()) file2.delete();
            }
        }
        else {
            file.mkdirs();
        }

        moveLocalFiles(file, this.event);

        String userName = backupSet.getUserName();
        String password = backupSet.getPassword();
        try {
            // addDefaultInstance ensures an instance named by the host address is in the list, so
            // a host with no matching listed instance is still tried.
            for (Iterator it = addDefaultInstance(sqlBackup.listInstances(userName, password)).iterator(); it.hasNext();) {
                String s3 = ((SQLServerMgr$SQLInstance)it.next()).getInstanceName();
                String s4 = (new StringBuffer()).append("Microsoft SQL Server").append(File.separator).append(s3).toString();

                if ((backupSet.isSelectedPath(s4) || backupSet.isPartialPath(s4)) &&
                        s4.indexOf(backupSet.getHostAddress()) != -1) {
                    Collection list = sqlBackup.getDatabases(userName, password, s3);
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        // Checked before each database, so a stop ends the whole method, not just
                        // this instance.
                        if(this.stopped == true) {
                            return;
                        }
                        Object obj = it2.next();
                        if (obj instanceof SQLServerMgr$SQLDataBase) {
                            String s5 = ((SQLServerMgr$SQLDataBase)obj).getDataBaseName();
                            String s6 = (new StringBuffer()).append("Microsoft SQL Server").append(File.separator).append(s3).append(File.separator).append(s5).toString();
                            if (backupSet.isSelectedPath(s6)) {
                                try {
                                    sqlBackup.backupDatabase(userName, password, s3, s5, this.backupDir, this.backupType, this.startTime);
                                } catch (Exception e) {
                                    this.event.fireLogErrorEvent(e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            this.event.fireLogErrorEvent(e.getMessage());
        }
    }

    private final void doCollect()
            throws IOException
    {
        collectLocalFiles();
    }

    /**
     * Returns at once when stopped. buildMssqlTree returns the builder that replaces
     * collectedFiles, so the returned builder is the one finishBackup reports and runBackup
     * closes.
     */
    private final void collectLocalFiles()
            throws IOException
    {
        if(this.stopped) {
            return;
        } else {
            RecordStore recordstore = ConfigItem.openStore(backupSet.getBackupSetDir());

            collectedFiles = new MssqlFileTreeBuilder(recordstore, context);
            collectedFiles.open();
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_START_COLLECT_FILES"));
            MssqlFileTreeBuilder mssqlFileTreeBuilder = collectedFiles.buildMssqlTree(backupSet, event, this.startTime);
            event.fireLogInfoEvent(res.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));
            collectedFiles = mssqlFileTreeBuilder;

            return;
        }
    }


    private final void doNothing() {
    }

    /**
     * Does nothing when stopped, so the report generator is then not run. A warning file in the
     * temporary set directory sets the warning status, and an error file overrides it because it
     * is checked second. With both files present the status is BS_STOP_SUCCESS_WITH_ERROR; with
     * neither it stays BS_STOP_SUCCESS unless setStatus changed it.
     */
    private final void finishBackup()
            throws IOException
    {
        if(stopped) {
            return;
        } else {
            File file = new File(backupSetDir, "error");
            File file1 = new File(backupSetDir, "warning");

            if(file1.exists()) {
                status = "BS_STOP_SUCCESS_WITH_WARNING";
            }
            if(file.exists()) {
                status = "BS_STOP_SUCCESS_WITH_ERROR";
            }

            reportGenerator.setFileList(collectedFiles);
            reportGenerator.setStopStatus(status);
            reportGenerator.run();

            DecryptSetFiles.saveSetInfo(backupSet, backupRoot);

            return;
        }
    }

    /**
     * Takes the timestamp again and starts a BackupMonitor for the set id with it; cleanup calls
     * end on this writer.
     */
    private final void initLogWriter() {
        timestamp = BackupTask2.getTimestamp();
        logWriter = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
        logWriter.begin();
    }

    private final void cleanup() {

        event.removeListener(listener);
        if(logWriter != null) {
            logWriter.end();
        }
    }

    /**
     * Writes <backupRoot>/db/BackupSet/<set id>/<timestamp>.log after passing that directory to
     * FileUtil.purge with the current time and recreating it. The eight lines are fixed rather
     * than taken from this run. Each line has the form <millis>,<type>,,0,<message>, with type
     * info, except one start line whose message is empty. The last message is the text
     * BS_STOP_SUCCESS itself.
     */
    private final void writeLogFile() throws IOException {

        File file = new File((new StringBuffer()).append(backupRoot).append(File.separator).append("db").append(File.separator).append("BackupSet").append(File.separator).append(backupSet.getBackupSetId()).toString());
        FileUtil.purge(file, System.currentTimeMillis(), true);

        file.mkdirs();

        File file1 = new File(file, (new StringBuffer()).append(timestamp).append(".log").toString());

        BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file1));

        String aString[] = new String[8];
        aString[0] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append(res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION)).append(",").toString();

        aString[1] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append(res.getMessage("BS_PRECMD_START")).append(",").toString();

        aString[2] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append(res.getMessage("BS_PRECMD_STOP")).append(",").toString();

        aString[3] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("start").append(",,").append("0,,").toString();

        aString[4] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append("Seed Load").append(",").toString();

        aString[5] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append(res.getMessage("BS_POSTCMD_START")).append(",").toString();

        aString[6] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append(res.getMessage("BS_POSTCMD_STOP")).append(",").toString();

        aString[7] = (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(",").
                append("info").append(",,").append("0,").append("BS_STOP_SUCCESS").append(",").toString();


        try {
            for(int i = 0; i < aString.length; i++) {
                bufferedwriter.write(aString[i]);
                bufferedwriter.newLine();
            }
            return;
        }
        finally {
            bufferedwriter.close();
        }

    }

    /**
     * Acts only for the backup type DATABASE, passing startTime and backupDir to setFileTime; any
     * other type returns without a call.
     */
    private final void backupDatabaseIfNeeded() {
        if(!"DATABASE".equals(backupType)) {
            return;
        }
        try {
            sqlBackup.setFileTime(this.startTime, this.backupDir);
            return;
        }
        catch (Exception e) {
            throw e;
        }
    }

    // moves entries not named after this host into <HOST>/(local)/
    private final void moveLocalFiles(File file, BackupSetEvent event) {
        try {
            // The host name is upper-cased and compared case-sensitively. On host srv1, an entry
            // named SRV1 stays, while an entry named master moves to SRV1/(local)/master.
            String compName = InetAddress.getLocalHost().getHostName().toUpperCase();
            File[] files = file.listFiles();
            for(int i = 0; (files != null) && (i < files.length); i++) {
                String fileName = files[i].getName();
                if(!fileName.equals(compName)) {
                    File newFile = new File(file, (new StringBuffer()).append(compName).append(File.separator).
                            append("(local)").append(File.separator).append(fileName).toString());
                    if(!newFile.getParentFile().exists()) {
                        newFile.getParentFile().mkdirs();
                    }
                    // An entry that cannot be renamed is deleted with FileUtil.deleteAll rather
                    // than left in place.
                    if(!files[i].renameTo(newFile)) {
                        FileUtil.deleteAll(files[i]);
                    }
                }
            }
        } catch (UnknownHostException e) {
            // If the host name cannot be resolved, the error is logged and nothing moves.
            event.fireLogErrorEvent(e.getMessage());
        }
    }

    // adds an instance for the backup set's host when none of the listed instances matches it
    public final Collection addDefaultInstance(Collection collection) {
        String ip = backupSet.getHostAddress();
        boolean found = false;

        // The match is a substring test on each instance name. The given collection itself is
        // changed and returned, so it must support add.
        Iterator it = collection.iterator();
        while(it.hasNext()) {
            Object obj = it.next();
            String s = ((SQLServerMgr$SQLInstance)obj).getInstanceName();
            if(s.indexOf(ip) != -1) {
                found = true;
                break;
            }
        }

        if(!found) {
            collection.add(new SQLServerMgr$SQLInstance(ip, true));
        }
        return collection;
    }

    /**
     * These static accessors read or write private fields for other classes in the package; the
     * two setters return the value they stored.
     */
    static final BackupSet getBackupSet(BackupSetJob job) {
        return job.backupSet;
    }

    static final BackupSetEvent getEvent(BackupSetJob job) {
        return job.event;
    }

    static final boolean isStopped(BackupSetJob job) {
        return job.stopped;
    }

    static final PausableTimer getLock(BackupSetJob job) {
        return job.lock;
    }

    static final boolean isFinished(BackupSetJob job) {
        return job.finished;
    }

    static final BackupMonitor getLogWriter(BackupSetJob job) {
        return job.logWriter;
    }

    static final String setStatus(BackupSetJob job, String status) {
        job.status = status;
        return status;
    }

    static final ObcRes getRes(BackupSetJob job) {
        return job.res;
    }

    static final boolean setStopped(BackupSetJob job, boolean stopped) {
        job.stopped = stopped;
        return stopped;
    }

    private BackupSet backupSet;
    private BackupMonitor logWriter;
    private RequestGenerator2 reportGenerator;
    /**
     * The final status unless finishBackup finds warning or error files or setStatus replaces it.
     */
    private String status = "BS_STOP_SUCCESS";
    private File backupSetDir;
    private String timestamp;
    private long startTime;
    private String backupRoot;
    private String backupType;
    private SqlServerBackupManager sqlBackup;
    private String backupDir;
    /**
     * The set's file tree; collectLocalFiles replaces it, and both finally blocks of runBackup
     * close it when it is not null.
     */
    private MssqlFileTreeBuilder collectedFiles;
    private BackupSetEvent event;
    private AppContext context;
}
