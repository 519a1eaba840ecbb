/*
 * Runs one backup of Exchange mailbox messages for a backup set. The constructor wires a scanner,
 * a processor and a queue-driven dispatcher around one shared event object and starts a heartbeat;
 * run calls doBackup and then always removes the listener and stops the heartbeat. doBackup gives
 * up while a fresh running lock exists. Otherwise it logs the start to the server and counts
 * mailbox names across all sets. It then either writes only a local copy, or builds the remote
 * tree on a thread beside the local tree, optionally writes a local copy, joins the builder and,
 * if the mailbox quota allows, generates and dispatches the change file. The stopped flag, checked
 * at the start of each step, lets another caller cut the run short through setStopped, and the end
 * is always logged and the trees and temp file released.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>Backs up MS Exchange mailbox messages, optionally with a local copy.</p>
 */
public class UploadMsExchangeTask extends BackupTask2 {
    private static final boolean DEBUG = AppConfig.debugMode;
   /**
    * Started in doBackup only after the running-lock check passes; Thread.start throws if called a
    * second time, so a second doBackup on this instance fails there.
    */
   private Thread statusThread = new InterruptMonitor3(this);

    private EventListener listener = new JobLogListener2(this);

    private ObcRes messages = AppContext.getMessages();

    private static final String BACKUP_SET_IPC_DIR = new StringBuffer().append("ipc").append(File.separator).append("BackupSet").toString();

    /**
     * True from startHeartbeat until stopHeartbeat; read by others through isRunning.
     */
    private boolean running = false;

    /**
     * Reset by doBackup and set from outside through setStopped; each step method returns at once
     * when it is true, and the local copy loops check it before each file.
     */
    private boolean stopped = false;
    /**
     * Set in doBackup's outer finally, before the end of the backup is logged.
     */
    private boolean completed = false;

    private PausableTimer sleeper = new PausableTimer();
    private PausableTimer waiter = new PausableTimer();

    /**
     * Created with a size of 1 and handed to both the processor and the dispatcher runnable, which
     * runDispatcher runs on two threads.
     */
    private WaitableSlot eventQueue = new BoundedBlockingQueue(1);

    private RemoteFileTree remoteTree;
    private ConfigItem localFiles;

    private BackupSet backupSet;
    private BackupSetEvent backupSetEvent4;

    private Counter session;
    private MailBackupScanner mailboxWriter;
    private BackupMonitor heartbeat;

    private String accountName;
    private Thread remoteBuilder;
    private MailBackupProcessor dispatcher;

    private Dispatcher dispatchRunnable;

    private AppContext context;

    private File tempFile;
    private long startTime;

    private File dataDir;

    private FileTreeLocalBackup localCopy;
    private ChangeFileGenerator localCopyBuilder;

    private MSExchangeMessageBackupManager exchangeManager;

    /**
     * Keys are mailbox names from the other backup sets in the profile; values are empty strings,
     * so only the keys matter and duplicate names collapse into one entry.
     */
    private HashMap otherItems;

    /**
     * Keys are mailbox names from every set, this one included; its size is the mailbox count that
     * doBackup checks against the quota.
     */
    private HashMap allItems;
    
    private boolean initialFlag = false;
    
    private File backupSetRoot; // Falls back to the ipc folder if the backup set folder is not writable.

    public UploadMsExchangeTask(AppContext context,String sourceName, String accountName, BackupSetEvent event) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, BackupException3 {
        this(context,sourceName,accountName,event,false);        
    }
    public UploadMsExchangeTask(AppContext context,String sourceName, String accountName, BackupSetEvent event, boolean initialFlag) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, BackupException3 {
        super(event);
        this.context = context;
        
        this.backupSet = context.getProfile().findSourceById(sourceName);
        this.accountName = accountName;        
        this.backupSetEvent4 = event;

        this.tempFile = getTempFile(context, backupSet, accountName);
        this.dataDir = context.getDataDir();

        this.session = new Counter();

        this.mailboxWriter = new MailBackupScanner(backupSet, event);
        this.exchangeManager = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent());
        // The processor gets the same queue and session counter as the dispatcher runnable, and
        // logBackupStart and logBackupEnd draw their session numbers from that counter too.
        this.dispatcher = new MailBackupProcessor(mailboxWriter, backupSetEvent4, backupSet, accountName, eventQueue, session,context);
        this.dispatchRunnable = new Dispatcher(backupSetEvent4, eventQueue);

        // Registered here and removed in run's finally after doBackup returns.
        this.backupSetEvent4.addListener(listener);
        // The heartbeat begins when the task is built, not when it runs; run's finally stops it.
        startHeartbeat();
        
        otherItems = new HashMap();
        allItems = new HashMap();
        this.initialFlag = initialFlag;

        // Use the backup set folder as root, or the ipc folder if it is not writable.
        this.backupSetRoot = backupSet.getBackupSetDir();
        if (!backupSet.isWritable(this.backupSetRoot)) {
            this.backupSetRoot = backupSet.getIpcDir();
        }
    }

    /**
     * Any exception from doBackup, including the Exchange errors it declares, is logged as an
     * error instead of propagating.
     */
    public final void run() {
        try {
            doBackup();
        } catch (Exception ex) {
            backupSetEvent4.fireLogErrorEvent(ex);

        } finally {
            backupSetEvent4.removeListener(listener);
            stopHeartbeat();
        }
    }

    public final void doBackup() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
       
        // Clears an earlier stop request so the step guards start from a fresh run.
        stopped = false;
        enableBackupPrivilegeIfNeeded(backupSet);
                
        // Priority 1 is Thread.MIN_PRIORITY, so the backup thread yields to other work.
        Thread.currentThread().setPriority(1);
        startTime = System.currentTimeMillis() + 1000;

        try {
            String ver = new StringBuffer().append(AppConfig.appId).append(" (").append(AppConfig.getVersion()).append(")").toString();
            String msg = messages.getMessage("BS_START", ver, Constants.backupSetDir);

            backupSetEvent4.fireLogInfoEvent(msg);
            backupSetEvent4.fireLogServerInfoEvent(msg);

            File ipcDir = new File(dataDir, BACKUP_SET_IPC_DIR);
            File backupSetIpcDir = new File(ipcDir, backupSet.getBackupSetId());
            // The lock path is dataDir/ipc/BackupSet/<backup set id>/running.
            File lockFile = new File(backupSetIpcDir, "running");

            // A lock touched within the last 5 minutes means another run is still active.
            if (lockFile.exists() && (lockFile.lastModified() > System.currentTimeMillis() - (5 * 60 * 1000))) {
                // Example: a lock modified 2 minutes ago is 120000 ms old, below 300000 ms, so the
                // run stops here. A lock modified 6 minutes ago, or no lock, lets it continue. The
                // short pause comes before the interruption event.
                PausableTimer timer = new PausableTimer();
                timer.sleep(1000);

                backupSetEvent4.fireInterruptedByRunning("BS_STILL_RUNNING");
                // Returning still runs the outer finally, so the end is logged and the completion
                // event fired; pre- and post-commands are skipped because both sit after this
                // check.
                return;
            }

            statusThread.start();

            // A failed or non-OK start reply fires a system interruption event inside
            // logBackupStart but does not end doBackup.
            logBackupStart();
            runPreCommands(backupSet.getHistoryList());

            // Build HashMap of MailBoxNames for the entire BackupSource
            ArrayList sourceList = context.getProfile().getSources();
            // A null source list or mailbox list is treated as empty. Mailboxes of this set go
            // only into allItems, those of other sets into both maps.
            for (int i = 0; sourceList != null && i < sourceList.size(); i++) {
                BackupSet otherBackupSet =(BackupSet) sourceList.get(i);
                ArrayList mailboxList = otherBackupSet.listMailboxes();
                for (int j = 0; mailboxList != null && j < mailboxList.size(); j++) {
                    if (backupSet.equals(otherBackupSet)) {
                        allItems.put((String) mailboxList.get(j), "");
                    } else {
                        otherItems.put((String) mailboxList.get(j), "");
                        allItems.put((String) mailboxList.get(j), "");
                    }
                }
            }

            // freeItems is the profile's getQueueIndex value less the number of distinct mailbox
            // names; e.g. 10 minus 12 names gives -2, which skips the offsite upload below.
            int freeItems = context.getProfile().getQueueIndex() - allItems.size();

            try {

                // Local-only path, taken only when local copy is on and offsite is skipped. The
                // destination is <local copy dir>/<backup set id>. The local copy dir must be
                // valid and the destination must exist as a file or directory; otherwise an error
                // is logged and nothing is copied.
                if (backupSet.getTransferSettings().isLocalCopyEnabled() && backupSet.getTransferSettings().isOffsiteSkipped()) {

                        String localCopyPath = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId()).getAbsolutePath();
                                File localCopyFile = new File(localCopyPath);

                        if (!BackupSetStatus.isValidDir(backupSet.getTransferSettings().getLocalCopyDir())) {
                                String message = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getTransferSettings().getLocalCopyDir());
                                backupSetEvent4.fireLogErrorEvent(message);
                        }
                        else if (!FileUtil.isExistingFile(localCopyFile) && !FileUtil.isExistingDirectory(localCopyFile)) {
                                String message = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", localCopyPath);
                                backupSetEvent4.fireLogErrorEvent(message);
                        }
                        else {
                                File localCopyDir = new File(backupSet.getTransferSettings().getLocalCopyDir());
                                Logger.log("uploadMsExMessage", "Skip offsite backup");
                                readLocalFiles();
                                readLocalCopyFiles();
                                writeLocalCopies();
                        }
                } else {
                        
                        // Offsite path. With the quota exceeded, the remote tree is never built,
                        // and the local tree is read only when a local copy is wanted; change file
                        // generation and dispatch are then skipped below.
                        Logger.log("uploadMsExMessage", "With offsite backup");
                   
                        if (freeItems < 0) {
                                String msg0 = messages.getMessage("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED", backupSet.getName());
                                backupSetEvent4.fireLogErrorEvent(msg0);

                                if (backupSet.getTransferSettings().isLocalCopyEnabled())
                                    readLocalFiles(); // build local tree
                        } else {
                                // The remote tree builds on its own thread while the local tree is
                                // read here; the join below waits for it before the change file is
                                // made.
                                startRemoteTreeBuild();
                                readLocalFiles(); // build local tree
                        }

                        // Same destination checks as the local-only path; here the local tree was
                        // already read above.
                        if (backupSet.getTransferSettings().isLocalCopyEnabled())
                        {
                                Logger.log("uploadMsExMessage", "Local Copy Enable");
                                String localCopyPath = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId()).getAbsolutePath();
                                File localCopyFile = new File(localCopyPath);

                                if (!BackupSetStatus.isValidDir(backupSet.getTransferSettings().getLocalCopyDir())) {
                                        String message = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getTransferSettings().getLocalCopyDir());
                                        backupSetEvent4.fireLogErrorEvent(message);
                                }
                                else if (!FileUtil.isExistingFile(localCopyFile) && !FileUtil.isExistingDirectory(localCopyFile)) {
                                        String message = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", localCopyPath);
                                        backupSetEvent4.fireLogErrorEvent(message);
                                }
                                else {
                                        readLocalCopyFiles(); // build local copy tree
                                        writeLocalCopies();
                                } 
                        }

                        if (remoteBuilder != null)
                        {
                                // remoteBuilder stays null when the quota was exceeded or a stop
                                // came before the thread started, so nothing is joined.
                                remoteBuilder.join();
                        }

                        if (freeItems >= 0)
                        {
                                try
                                {
                                            // The lists are opened before the mailbox state and
                                            // change file are written, and closed in finally even
                                            // if dispatching throws.
                                            mailboxWriter.openLists();
                                        mailboxWriter.setMailboxState(otherItems, allItems, freeItems);
                                            flushMailboxData();
                                    runDispatcher();
                                }
                                finally
                                {
                                        mailboxWriter.closeLists();
                                }
                        }
                }
                    
            } catch (Exception ex) {
                // A step's exception message is used as a message key, and the result is logged as
                // an error; post-commands still run.
                backupSetEvent4.fireLogErrorEvent(messages.getMessage(ex.getMessage()));
                
            } finally {
                runPostCommands(backupSet.getTempList());
            }

        } finally {
            completed = true;
            // Runs after the early lock return too; the completion message key comes from the
            // processor's status.
            logBackupEnd();

            String key = dispatcher.getStatus();
            backupSetEvent4.fireCompletedEvent(messages.getMessage(key));

            // localFiles and remoteTree stay null when the steps that build them were skipped or
            // stopped.
            if (localFiles != null) {
                localFiles.dispose();
            }

            if (remoteTree != null) {
                remoteTree.release();
            }            
            
            if (tempFile.exists()) {
                FileUtil.deleteFile(tempFile);
            }
        }

    }

    /**
     * Creates the remote tree store under backupSetRoot and flushes it even if a stop was
     * requested; only the builder thread is skipped then, leaving remoteBuilder null.
     */
    private final void startRemoteTreeBuild() throws EOFException, BackupException3 {
        RecordStore remoteFile = RemoteFileTree.createTree(this.backupSetRoot);
        remoteTree = new RemoteFileTree(remoteFile, "ROOT", backupSetEvent4);
        remoteTree.flush();

        RemoteFileDownloader4 builder = new RemoteFileDownloader4(this);

        if (stopped) {
            return;
        }

        remoteBuilder = new Thread(builder, "Remote Tree Builder");
        remoteBuilder.start();
    }

    /**
     * Loads the saved local tree, then replaces localFiles with the tree buildTree returns for the
     * current set; flushMailboxData and writeLocalCopies both compare against that returned tree.
     */
    private final void readLocalFiles()
        throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, ShadowExpt, IOException
    {
        if (stopped) {
            return;
        }

        RecordStore cfgFile = ConfigItem.createLocalTree(this.backupSetRoot);
        localFiles = new ExchangeNodeTree(cfgFile, context);
        localFiles.load();

        backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_START_READ_LOCAL_FILES"));
        localFiles = localFiles.buildTree(this.backupSet, backupSetEvent4);
        backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_FINISH_READ_LOCAL_FILES"));
    }

    /**
     * Needs both trees built: it compares remoteTree with localFiles into the change file, saves
     * the local tree and closes the remote one, and is only reached after the remote builder is
     * joined.
     */
    private final void flushMailboxData()
        throws IOException
    {
        if (stopped) {
            return;
        }

        mailboxWriter.generateChangeFile(remoteTree, localFiles);
        localFiles.save();
        remoteTree.close();

        // Repeated collection and finalization requests follow the closing of the trees, asking
        // the JVM to reclaim their memory before dispatch.
        System.gc();
        System.gc();
        System.gc();
        System.runFinalization();
    }

    /**
     * The dispatcher runnable gets its own named thread, e.g. MSExchangeMail BackupSet Dispatcher:
     * 'Daily', while the processor runs on this thread. Both share eventQueue. The 500 ms sleep
     * lets the new thread start first, and join waits for it once the processor returns.
     */
    private final void runDispatcher() throws InterruptedException {
        if (stopped) {
            return;
        }

        Thread t = new Thread(dispatchRunnable,
                              new StringBuffer("MSExchangeMail BackupSet Dispatcher: '").append(backupSet.getName())
                          .append("'").toString());

        t.start();
        Thread.sleep(500);

        dispatcher.run();
        t.join();
    }

    private final void startHeartbeat() {
        running = true;

        heartbeat = new BackupMonitor(backupSet.getBackupSetId(), accountName, context);
        heartbeat.start();
    }

    private final void stopHeartbeat() {
        running = false;
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }

    /**
     * Sends the end record with the next session number and the processor's status. Only when
     * checkReply passes are the last run time set and the config saved. Any failure is logged as
     * an error, so doBackup still fires its completion event.
     */
    private final void logBackupEnd() {
        Profile profile = context.getProfile();

        String profileId = profile.getName();
        String profileDesc = profile.getDescription();
        String status = dispatcher.getStatus();
        String setId = backupSet.getBackupSetId();

        try {
            EndBackupRequest endBackup = new EndBackupRequest(profileId, profileDesc, setId, accountName, session.nextValue(), status, context);
            endBackup.checkReply(backupSetEvent4);
            backupSet.setLastRunTime(System.currentTimeMillis());
            saveConfigFile(context);

        } catch (Exception ex) {
            StringBuffer msg = new StringBuffer();
            msg.append("[UploadMSExchangeMailCmd.doEndBackup]: ").append("Error logging end to server. Exception = ").append(
                "'").append(ex.getMessage()).append("'");

            backupSetEvent4.fireLogErrorEvent(ex);
        }
    }

    /**
     * Only the exact first line <Reply><OK/></Reply> counts as success. Any other line, or null
     * from an empty reply, becomes the exception message. That or any other failure fires a system
     * interruption event built from BS_LOG_START_ERROR.
     */
    private final void logBackupStart() {
        if (stopped) {
            return;
        }

        try {
            PropertyConfigFile configFile = context.getConfigFile();

            String userName = configFile.getId();
            String password = configFile.getPassword();

            StartBackupLog2 request = new StartBackupLog2(userName, password, backupSet.getBackupSetId(), accountName, session.nextValue(), context);
            InputStream is = request.openStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            String reply = rd.readLine();
            if ("<Reply><OK/></Reply>".equals(reply)) {
                return;
            }

            throw new Exception(reply);

        } catch (Exception ex) {
            String errMsg = messages.getMessage("BS_LOG_START_ERROR", ex.getMessage());
            backupSetEvent4.fireInterruptedBySystemEvent(errMsg);
        }
    }

    /**
     * Loads the saved local-copy tree under backupSetRoot, then rebuilds it from the current set.
     * writeLocalCopies compares it with localFiles, so readLocalFiles must run first.
     */
    private final void readLocalCopyFiles()
        throws IOException
    {
        if (stopped) {
            return;
        }

        backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_BEGIN"));
        backupSetEvent4.fireLogServerInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_BEGIN"));

        RecordStore cfgFile = FileTreeLocalBackup.createLocalBackupTree(this.backupSetRoot);
        localCopy = new FileTreeLocalBackup(cfgFile);
        localCopy.load(); //load existing tree

        backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_START_READING_FILES")); // Start read local files
        localCopy = (FileTreeLocalBackup) localCopy.buildLocalTree(backupSet, backupSetEvent4, context); // build current tree
        backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_FINISH_READING_FILES")); // Finish read local files

    }

    /**
     * The filter splits the difference between localCopy and localFiles into new and deleted
     * lists. The local-copy tree is saved, processLocalCopies applies the lists to disk, and the
     * lists are closed in finally.
     */
    private final void writeLocalCopies()
        throws IOException
    {
        if (stopped) {
            return;
        }

        localCopyBuilder = new BackupFileFilter(backupSet, backupSetEvent4);
        localCopyBuilder.openLists();

        try {
            localCopyBuilder.prepareChangeFile(localCopy, localFiles);
            localCopy.save();

            System.gc();
            System.gc();
            System.gc();
            System.runFinalization();
            processLocalCopies();

            backupSetEvent4.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_END")); // Local Copy process operation is completed
            backupSetEvent4.fireLogServerInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_END")); // Local Copy process operation is completed

        } finally {
            localCopyBuilder.closeLists();
        }
    }

    private final void processLocalCopies() {
        String localCopyDir = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId()).getAbsolutePath();
        boolean compress = backupSet.getTransferSettings().isCompressed();
        String localFile;
        // Each entry's comment holds the item path, which toLocalPath maps under <local copy
        // dir>/<backup set id>; missing parent folders are created first.
        Iterator iNewFiles = localCopyBuilder.getNewFiles();

        while (iNewFiles.hasNext()) {
            if (stopped) {
                return;
            }

            BackupFileInfo rfile = (BackupFileInfo) iNewFiles.next();
            // Entries whose isValid returns true are skipped; only the rest are written.
            if (rfile.isValid()) {
                continue;
            }

            String uncompressedFile = rfile.getComment();  // local path
            localFile = FileTreeLocalBackup.toLocalPath(localCopyDir, uncompressedFile);
            File localFolderPath = new File(localFile).getParentFile();
            if (!localFolderPath.exists()) {
                localFolderPath.mkdirs();
            }

            try {
                // The Exchange manager exports the item as a file into the target folder. That
                // file is zipped or copied to the final name, then deleted.
                File f = exchangeManager.getMailLocalCopyFile(uncompressedFile, localFolderPath.getAbsolutePath());

                if (compress) {
                    // Example: a mapped path ending in Inbox/msg1 becomes Inbox/msg1.zip when
                    // compressed and Inbox/msg1.nozip otherwise; the deletion loop below looks for
                    // the same two suffixes.
                    localFile = new StringBuffer().append(localFile).append(".zip").toString();

                    String msg = messages.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", uncompressedFile, localFile);
                    backupSetEvent4.fireLogInfoEvent(msg);

                    FileUtil.zipFile(f.getAbsolutePath(), localFile, rfile.getPath(), DEBUG);
                    // A length of 0 or less leaves the written file with its own modification
                    // time.
                    long timestamp = rfile.getLength(); //workaround to store timestamp
                    if (timestamp > 0) {
                        new File(localFile).setLastModified(timestamp);
                    }

                } else {
                    localFile = new StringBuffer().append(localFile).append(".nozip").toString();

                    String msg = messages.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", uncompressedFile, localFile);
                    backupSetEvent4.fireLogInfoEvent(msg);

                    FileUtil.copyFile(f.getAbsolutePath(), localFile, DEBUG);
                    long timestamp = rfile.getLength(); //workaround to store timestamp
                    if (timestamp > 0) {
                        new File(localFile).setLastModified(timestamp);
                    }

                }

                if (f.exists()) {
                    f.delete();
                }

            } catch (IOException ie) {
                // A failed item is logged and the loop moves on to the next one.
                String msg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR", uncompressedFile, localFile, ie.getMessage());
                backupSetEvent4.fireLogErrorEvent(msg);
            }
        }

        Iterator iDeletedFiles = localCopyBuilder.getDeletedFiles();

        while (iDeletedFiles.hasNext()) {
            if (stopped) {
                return;
            }

            BackupFileInfo rfile = (BackupFileInfo) iDeletedFiles.next();
            String deletedFile = rfile.getComment();
            deletedFile = FileTreeLocalBackup.toLocalPath(localCopyDir, deletedFile);

            try {
                // The .zip name is tried first and the .nozip name only if that delete fails.
                // deleteLocalCopy runs only after one of them was removed, and a copy under
                // neither name is passed over without a message.
                if (new File(new StringBuffer().append(deletedFile).append(".zip").toString()).delete()) {
                    String msg2 = messages.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", new StringBuffer().append(deletedFile).append(".zip").toString());
                    backupSetEvent4.fireLogInfoEvent(msg2);
                    FileUtil.deleteLocalCopy(deletedFile);

                } else if (new File(new StringBuffer().append(deletedFile).append(".nozip").toString()).delete()) {

                    String msg3 = messages.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", new StringBuffer().append(deletedFile).append(".nozip").toString());
                    backupSetEvent4.fireLogInfoEvent(msg3);
                    FileUtil.deleteLocalCopy(deletedFile);

                }

            } catch (Exception e) {
                String msg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR", deletedFile, e.getMessage());
                backupSetEvent4.fireLogErrorEvent(msg);
            }
        }
    }


    /**
     * Static accessors expose private state to other classes in the package; setStopped is how a
     * stop request reaches the step guards.
     */
    static final BackupSet getBackupSet(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.backupSet;
    }

    static final BackupSetEvent getBackupSetEvent(UploadMsExchangeTask uploadMSExchangeMailCmd2) {
        return uploadMSExchangeMailCmd2.backupSetEvent4;
    }

    static final boolean isStopped(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.stopped;
    }

    static final PausableTimer getSleeper(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.sleeper;
    }

    static final boolean isCompleted(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.completed;
    }

    static final boolean isRunning(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.running;
    }

    static final BackupMonitor getHeartbeat(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.heartbeat;
    }

    static final MailBackupProcessor getDispatcher(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.dispatcher;
    }

    static final AppContext getContext(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.context;
    }

    static final String getAccountName(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.accountName;
    }

    static final PausableTimer getWaiter(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.waiter;
    }

    static final ObcRes getMessages(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.messages;
    }

    /**
     * Returns the value just assigned.
     */
    static final boolean setStopped(UploadMsExchangeTask uploadMSExchangeMailCmd, boolean stopped) {
        return uploadMSExchangeMailCmd.stopped = stopped;
    }

    static final Counter getSession(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.session;
    }

    static final RemoteFileTree getRemoteTree(UploadMsExchangeTask uploadMSExchangeMailCmd) {
        return uploadMSExchangeMailCmd.remoteTree;
    }

}
