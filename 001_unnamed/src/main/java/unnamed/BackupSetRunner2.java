/*
 * Runs one backup set as a job: run() calls performBackup, which refuses to start while the set's
 * "running" marker under dataDir/ipc/BackupSet/<id> is less than five minutes old. It then starts
 * the IPC monitor thread, reports the start to the server and runs the pre-commands. Where
 * enabled, it waits for any other snapshot set and starts shadow copy, then opens the file tree
 * store and waits for the loader thread. processFileEntries walks every file, copies it under
 * filesDir and packs its data into size-limited blocks written to blockDir as numbered .dat files.
 * The monitor threads share the cancelled and completed flags and the timers through the static
 * accessors at the end.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackupSetRunner2 extends BackupTask2 {
  private static final boolean windowsEnabled = AppConfig.useWindowsNative;
  /**
   * True only on a platform that is none of Mac, Windows or the "other" OS group;
   * setPermissionsRecursive runs chmod when this or isMac is set.
   */
  private static boolean needsChmod = (!AppConfig.isMac) &&
      (!AppConfig.isWindows) && (!AppConfig.isOtherOs);

  private String[][] slots = {
      null, null, null, null, null,
      null, null, null, null, null,
      null, null, null, null, null,
      null, null, null, null, null,
      null, null, null, null, null,
      null
  };

  private Thread ipcThread = new BackupMonitorThread(this,
      "[Thread][ipcThread]");
  private Thread shadowCopyThread = new ShadowCopyMonitorThread(this,
      "[Thread][ShadowCopy]");
  private EventListener listener = new ConsoleLogListener(this);
  private static final boolean debugMode = AppConfig.debug;
  /**
   * Mac running OS version 10.2 or later; this decides whether the static block creates macUtil
   * and whether processFileEntries builds a fork temp file for each file.
   */
  protected static boolean macOsNewer = (AppConfig.isMac) &&
      AppConfig.isOsVersionAtLeast(10, 2);
  private ObcRes messages = AppContext.getResources();
  private boolean cancelled = false;
  private boolean completed = false;
  private PausableTimer delayTimer = new PausableTimer();
  private PausableTimer pollTimer = new PausableTimer();
  private BackupSet backupSet;
  private BackupSetEvent bkEvent = new BackupSetEvent();
  private Counter idGenerator;
  private String sessionId;
  protected int processedCount = 0;
  private ConfigItem remoteTree;
  private Thread treeBuilderThread;
  private AppContext session;
  private ShadowCopy shadowCopy;
  /**
   * Relative path "ipc" + separator + "BackupSet" under dataDir; performBackup looks for the
   * per-set "running" marker inside it and chmods the tree when it finishes.
   */
  private static final String ipcDirName = new StringBuffer()
      .append("ipc").append(File.separator)
      .append("BackupSet").toString();
  private boolean shadowCopyLicensed;
  private boolean shadowCopyAvailable;
  private File dataDir;
  private boolean snapshotFlag;
  protected static WindowsUtil windowsUtil = null;
  protected static NixUtil nixUtil = null;
  /**
   * Maximum length of one block, taken from the backup set's block size; writeFileToBlocks starts
   * a new block when the next data would pass it.
   */
  protected long blockCapacity;
  private String ownerName;
  private String ownerId;
  /**
   * Static, so every instance shares it: getBackupSetName returns the name given to the most
   * recently constructed runner.
   */
  private static String backupSetName;
  /**
   * Block being filled; a new one replaces it each time a full block is written out as a .dat
   * file.
   */
  protected BackupRequest currentBlock;
  protected long bytesWritten = 0;
  /**
   * Number of .dat files written so far; the next file is named (datFileIndex + 1) & 0xFFFFFF, so
   * the first one is "1.dat".
   */
  private int datFileIndex = 0;
  protected File blockDir;
  protected File filesDir;
  private static MacUtil macUtil = null;
  
  static {
    // At most one platform helper is created: windowsUtil on Windows with native support, macUtil
    // on newer Mac, otherwise nixUtil unless the OS is in the "other" group. processFileEntries
    // uses macUtil only under macOsNewer, which is the case in which this block sets it.
    if (AppConfig.isWindows) {
      // setup windows things
      if (AppConfig.useWindowsNative)
        windowsUtil = new WindowsUtil();
    } else if (macOsNewer) {
      // setup mac newer os things
      macUtil = new MacUtil();
    } else if (!AppConfig.isOtherOs) {
      // setup other unix things
      nixUtil = NixUtil.getInstance();
    }
  }

  /**
   * Same as the four-argument constructor with snapshotFlag false.
   */
  public BackupSetRunner2(AppContext session, String backupSetName, File blocksDir) {
    this(session, backupSetName, blocksDir, false);
  }
  /**
   * Reads the backup set, data directory and owner fields from the session profile. The two
   * shadow-copy flags come from isAutoRetry() of the set and isCompressData() of the profile, and
   * performBackup needs both set to attempt a snapshot.
   */
  public BackupSetRunner2(AppContext session, String backupSetName, File blocksDir, boolean snashotFlag) {
    this.session = session;
    backupSet = session.getProfile().findSourceById(backupSetName);
    dataDir = session.getDataDir();
    bkEvent = bkEvent;
    idGenerator = new Counter();
    bkEvent.addListener(listener);
    shadowCopyLicensed = session.getProfile().findSourceById(backupSetName).isAutoRetry();
    shadowCopyAvailable = session.getProfile().isCompressData();
    this.snapshotFlag = snashotFlag;
    Profile profile = session.getProfile();
    ownerName = profile.getName();
    ownerId = profile.getDescription();
    BackupSetRunner2.backupSetName = backupSetName;
    // Output goes to blocksDir/block for the .dat files and blocksDir/files for the copied files;
    // performBackup empties both before each run.
    blockDir = new File(blocksDir, "block");
    filesDir = new File(blocksDir, "files");
    blockCapacity = backupSet.getBlockSize();
    // One timestamp per runner, stamped into every block and file entry of this run and into the
    // start log request.
    sessionId = getTimestamp();
  }
  
  /**
   * Any Exception from the backup is only printed; an Error still leaves the thread.
   */
  public final void run() {
    try {
      performBackup();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private final void performBackup()
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4, BackupException3 {
    // Clearing both output directories first means the .dat numbering, which restarts at 1 for
    // each runner, cannot mix with files from an earlier run.
    FileUtil.clearDirectory(blockDir);
    FileUtil.clearDirectory(filesDir);
    shadowCopy = new ShadowCopy(bkEvent);
    File ipcDir;
    File runningFile;
    // Backup privilege is requested only on Windows and only when skipBackupPrivilege is not set.
    if ((AppConfig.isWindows) && (!AppConfig.skipBackupPrivilege)) {
      enableBackupPrivilegeIfNeeded(backupSet);
    }

    // Priority 1 is Thread.MIN_PRIORITY, so the backup yields the CPU to other threads.
    Thread.currentThread().setPriority(1);

    String version = new StringBuffer().append(AppConfig.id).append(" (").append(
        AppConfig.getVersion()).append(")").toString();
    String startMessage = this.messages
        .formatMessage(
            "BS_START", version,
            Constants.releaseInfo);
    System.out.println(startMessage);

    ipcDir = new File(this.dataDir, ipcDirName);
    File backupSetDir = new File(ipcDir, this.backupSet.getBackupSetId());
    runningFile = new File(backupSetDir, "running");

    // The outer try guarantees that the final chmod, tree close and snapshot finish also happen on
    // the early returns below.
    try {
      // A marker modified more than 300000 ms (five minutes) ago is treated as stale, so the run
      // proceeds; a fresher one means another run is active and this one exits after a one second
      // pause.
      if ((!runningFile.exists()) ||
          (runningFile.lastModified() <= System.currentTimeMillis() -
          300000L)) {
      } else {
        new PausableTimer().sleep(1000L);
        System.out.println("BS_STILL_RUNNING");
        return;
      }
      
      // The monitor thread starts only after the running check passes, so a refused run starts no
      // threads.
      this.ipcThread.start();

      // Failures here are not thrown; logBackupStart turns them into an interrupted-by-system
      // event and the run continues.
      logBackupStart();

      runPreCommands(this.backupSet.getHistoryList());

      // The finally below runs the post-commands whenever this point was reached, including when
      // the run is cancelled while waiting for a snapshot set.
      try
      {
        boolean shadowCopySupported = AppConfig.shadowCopySupported;
        // When shadow copy is licensed but not available, only a notice is printed, and only if
        // the platform supports it; the backup goes on without a snapshot.
        if ((this.shadowCopyLicensed) && (!this.shadowCopyAvailable)) {
          if (shadowCopySupported) {
            System.out.println(this.messages
                .getString("SC_PAID_TO_ENABLE"));
          }
        }
        // A snapshot is attempted only when all three flags hold, the native library loaded, the
        // set has paths and at least one of them lies on a volume that collectSnapshotVolumes
        // accepts.
        if ((this.shadowCopyLicensed) && (this.shadowCopyAvailable) && (shadowCopySupported)) {
          File scVSSRunningFile = new File(this.session.getWorkDir(),
              new StringBuffer().append("ipc").append(File.separator).append("ShadowCopy").toString());
          File runningFile2 = new File(scVSSRunningFile, "running");
          if (ShadowCopy.libraryLoaded) {
            Collection pathList = this.backupSet.getEffectivePaths();
            if (pathList.size() != 0) {
              ArrayList shadowPaths = collectSnapshotVolumes(pathList);
              boolean isTimeOut = false;
              long currentTime = System.currentTimeMillis();
              if (shadowPaths.size() != 0)
              {
                // wait up to 10 minutes for another snapshot set to finish
                while (true) {
                  if (this.cancelled) {
                    return;
                  }
                  // Gives up after 600000 ms (ten minutes) of waiting; the run then logs
                  // SC_NORMAL_RUN and backs up without a snapshot.
                  if (System.currentTimeMillis() - currentTime > 600000L) {
                    isTimeOut = true;
                    break;
                  }
                  // Another snapshot set counts as busy while its marker in workDir/ipc/ShadowCopy
                  // is under five minutes old; the loop re-checks every 60 seconds, so it makes
                  // about ten checks before the timeout.
                  if ((runningFile2.exists()) && (runningFile2.lastModified() > System.currentTimeMillis() - 300000L)) {
                    System.out.println(this.messages.getString("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
                    System.out.println(this.messages.getString("SC_WAITING"));
                    new PausableTimer().sleep(60000L);
                  } else {
                    break;
                  }
                }
                // The shadow-copy monitor thread starts and FileItem2 statics are reset before the
                // volume list and snapshotFlag are passed to getVolumeShadowName.
                if (!isTimeOut) {
                  this.shadowCopyThread.start();
                  FileItem2.resetStatics();
                  shadowCopy.getVolumeShadowName(shadowPaths, this.snapshotFlag);
                } else {
                  this.bkEvent.fireLogInfoEvent(this.messages.getString("SC_NORMAL_RUN"));
                }
              }
            }
          }
        }
        initRemoteTree();
        // initRemoteTree leaves the thread null when the run was already cancelled; otherwise this
        // waits for the loader thread to end before the file loop reads remoteTree.
        if (this.treeBuilderThread != null)
          this.treeBuilderThread.join();
        try {
          processBackupFiles();
        } catch (Throwable processError) {
          throw processError;
        }
      } catch (Throwable runError) {
        throw runError;
      } finally {
        runPostCommands(this.backupSet.getTempList());
      }
      // Set only when every step finished without an exception or an early return.
      this.completed = true;
    } finally {
      // Runs on every exit path once the outer try is entered, so the ipc tree stays writable by
      // any user on chmod platforms.
      setPermissionsRecursive(ipcDir.getAbsolutePath());
      if (remoteTree != null) {
        remoteTree.close();
      }
      // Finishing the snapshot is signalled only if one was created, so runs without shadow copy
      // leave it untouched.
      if (shadowCopy.IsSnapShotCreated()){
        shadowCopy.SetBackupfinish(true);
      }
    }
  }

  /**
   * Opens the record store in the backup set's IPC directory, wraps it in remoteTree and starts a
   * LocalFileLoader thread that gets this runner; performBackup joins that thread before
   * processing.
   */
  private final void initRemoteTree()
      throws EOFException, BackupException3 {
    if (this.cancelled) {
      return;
    }
    
    RecordStore rs = ConfigItem.openStore(backupSet.getIpcDir());
    remoteTree = new ConfigItem(rs);
    remoteTree.open();
    LocalFileLoader rtb = new LocalFileLoader(this);
    this.treeBuilderThread = new Thread(rtb, "Remote Tree Builder");
    this.treeBuilderThread.start();
  }

  /**
   * Maps each source path to the first root that either contains it or lies inside it, keeps each
   * matching root once, and returns the two-character prefix of every root whose drive type is 3.
   * For example a path under "C:\" yields "C:". A matching root of any other type only logs
   * SC_VOL_ERROR. The list follows HashMap iteration order, and it is empty when nothing matches.
   */
  public final ArrayList collectSnapshotVolumes(Collection fileList) {

    ArrayList snapshotPaths = new ArrayList();

    HashMap temp = new HashMap();
    String[] roots = RootPaths.listRoots();
    Iterator items = fileList.iterator();
    while (items.hasNext()) {
      String sourcePath = (String) items.next();
      for (int j = 0; j < roots.length; j++) {
        String rootPath = RootPaths.getRootPath(roots[j]);
        // The prefix test runs both ways, so a source path that is itself a parent of a root, such
        // as a bare drive path, still selects that root.
        if ((sourcePath.startsWith(rootPath)) || (rootPath.startsWith(sourcePath))) {
          temp.put(rootPath, "");
          break;
        }
      }

    }

    Iterator iter = temp.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      String path = (String) entry.getKey();
      int driveType = RootPaths.getDriveType(path);

      if (driveType == 3) {
        snapshotPaths.add(path.substring(0, 2));
      } else {
        this.bkEvent.fireLogWarnEvent(this.messages
            .getMessage(
                "SC_VOL_ERROR",
                path));
      }
    }

    return snapshotPaths;
  }
  
  /**
   * Runs "/bin/chmod -R 777" on the path and waits for it; on Windows and the "other" OS group it
   * does nothing.
   */
  public final void setPermissionsRecursive(String path)
      throws IOException, InterruptedException {
    if ((needsChmod) || (AppConfig.isMac)) {
      String[] chmod = {"/bin/chmod", "-R", "777", path};
      Runtime r = Runtime.getRuntime();
      Process p = r.exec(chmod);
      p.waitFor();
    }
  }

  protected final void processBackupFiles()
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    // The temporary BackupBlockImpl exists only to supply the class that processFileEntries
    // instantiates by reflection for every block.
    processFileEntries(new BackupBlockImpl("", "", "", "", 0, session).getClass());
  }

  /**
   * Creates the first block, then handles each file from remoteTree in iteration order, writing
   * the last partly filled block at the end. Cancelling returns at once without writing the block
   * in progress. Per-file errors are printed and the loop moves on to the next file.
   */
  protected final void processFileEntries(Class blockClass)
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    if (this.cancelled) {
      return;
    }
    
    Iterator it = remoteTree.getAllFilesIterator();
    if (!it.hasNext()) {
      return;
    }
    
    if (!blockDir.exists()) {
      blockDir.mkdirs();
    }

    if (!filesDir.exists()) {
      filesDir.mkdirs();
    }
    
    // getConstructor matches exact types, so blockClass needs a public constructor (String,
    // String, String, String, int, X) where X is exactly the runtime class of session.
    Class[] paramClasses = {typeClass(stringClass), typeClass(stringClass),
                            typeClass(stringClass), typeClass(stringClass),
                            Integer.TYPE,this.session.getClass()};
    
    // Each block takes the next idGenerator value, and logBackupStart has already used one, so the
    // first block's id is not the generator's first value.
    Object[] initArgs =
        {this.ownerName, this.ownerId,
         backupSetName, sessionId, new Integer(this.idGenerator
        .nextValue()), this.session};

    Constructor millDatessCons
        = blockClass.getConstructor(paramClasses);
    this.currentBlock = ((BackupRequest) millDatessCons
        .newInstance(initArgs));

    while (it.hasNext()) {
      if (this.cancelled) {
        return;
      }
      
      // Because of the short-circuit, processedCount grows only while periodicGc is on; the mask
      // makes gc run on every 128th file (128, 256, ...).
      if ((AppConfig.periodicGc) &&
          ((++this.processedCount & 0x7F) == 0)) {
        System.gc();
      }

      BackupFileInfo tfile = (BackupFileInfo) it.next();
      // The entry's owner field is used as the path to read and its comment field as the path
      // stored in the block and mirrored under filesDir.
      String sourcePath = tfile.getOwner();

      String storedPath = tfile.getComment();
      
      // Valid entries go through as type "T" with zero sizes: writeFileToBlocks makes a directory
      // for them and adds a header with no data.
      if (tfile.isValid()) {
        processFile(blockClass, sourcePath, storedPath, "BS_NEW_FILE_PROCESS_WITH_COUNT", "T", 0L, 0L, "", tfile.getType(), tfile.getStatus(), 0L, "");
       
      }
      else {
        String sMessage = null;
        String suffix = "";
        
        // On newer Mac the fork data is written into "_<name>" in the backup set directory. Its
        // path travels as the last argument of the process calls and its length is added to the
        // size below, and the file is deleted after the entry.
        if (macOsNewer) {
          File checksumTempFile = resolveTempFile(new File(sourcePath).getName());
          if (!checksumTempFile.exists())
            checksumTempFile.createNewFile();
          long dataSize = macUtil.getDataSize(sourcePath);
          macUtil.buildForkFile(sourcePath, checksumTempFile.getAbsolutePath());
          suffix = checksumTempFile.getAbsolutePath();
        }
        
        boolean recursive = this.backupSet.isRecursive();
        // Example: a 1000-byte file with a 200-byte fork file gives size 1200; without a fork file
        // the size is the entry's size alone.
        long size = tfile.getSize() + ("".equals(suffix) ? 0L : new File(suffix).length());
        
        // The checksum route is taken only for recursive sets when the combined size is positive
        // and above the set's maximum file size; otherwise the file is written directly as type
        // "F".
        boolean useChecksumTempFile = (recursive) && (size > this.backupSet.getMaxFileSize()) && (size > 0L);
 
        try {
          if (useChecksumTempFile) {
            File checksumTempFile = this.backupSet.getChecksumTempFile(FileUtil
                .getFileName(
                    sourcePath));
            try {
              // The file data is written with the checksum temp file as its temp collection, and
              // that file is then written as its own "C" entry under the same stored path.
              processFileWithTemp(blockClass, sourcePath, storedPath, "BS_NEW_FILE_PROCESS_WITH_COUNT", useChecksumTempFile, checksumTempFile, "F", size, tfile.getLength(), "", tfile.getType(), tfile.getStatus(), tfile.getSize(), suffix);

              processChecksum(blockClass, checksumTempFile.getPath(), storedPath, checksumTempFile.length(), checksumTempFile.lastModified(), "");

            }
            finally {
              // The checksum temp file is removed even when either write fails.
              checksumTempFile.delete();
            }
          } else {
            processFile(blockClass, sourcePath, storedPath, "BS_NEW_FILE_PROCESS_WITH_COUNT", "F", size, tfile.getLength(), "", tfile.getType(), tfile.getStatus(), tfile.getSize(), suffix);
          }

        }
        catch (FileNotFoundException e) {
          String sSource = this.messages.getMessage(
              "BS_FILE_REMOVED_AFTER_BACKUP_STARTED",
              
              storedPath);
          
          System.out.println(sSource);
        } catch (Exception e) {
          String sSource = this.messages.formatMessage(
              "BS_PROCESS_NEW_FILE_ERROR",
              
              storedPath, e.getMessage());

          System.out.println(sSource);
        }
        // Deletes the fork temp file after success or a caught error; an exception other than
        // Exception would skip this.
        if (!"".equals(suffix))
          new File(suffix).delete();

      }

    }

    // A block left non-empty by the loop is written as the next numbered .dat file; an empty one
    // writes nothing.
    if (!this.currentBlock.isEmpty()) {
      System.out.println(new StringBuffer().append("Create ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());
      BufferedOutputStream blkOutputStream = new BufferedOutputStream(new FileOutputStream(new File(this.blockDir, new StringBuffer().append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString())));
      
      this.currentBlock.writeTo(blkOutputStream);
      blkOutputStream.close();
      this.datFileIndex += 1;
      
    }

  }

  /**
   * Writes the checksum file as a type "C" entry, or "CD" when the last argument is "DeltaChk";
   * the only call passes "", so "C" is used. No temp collection is used, and the checksum flag
   * makes writeFileToBlocks read through ChecksumInputStream with compress value "8193".
   */
  private final void processChecksum(Class blockClass, String sourcePath, String disPath, long srcFileLength, long lastModTime, String server)
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    int maxRetry = 0;
    int retryCount = 0;
    int blockSize = 1;
    
    boolean isVerify = false;
    boolean isChecksum = true;
    if ("DeltaChk".equals(server)) {
      writeFileToBlocks(blockClass, sourcePath, disPath, this.messages.getString("BS_CHECKSUM_FILE_PROCESS_WITH_COUNT"), false, null, "CD", isVerify, isChecksum, srcFileLength, lastModTime, "", "", "", srcFileLength, "");
    }
    else
    {
      writeFileToBlocks(blockClass, sourcePath, disPath, this.messages.getString("BS_CHECKSUM_FILE_PROCESS_WITH_COUNT"), false, null, "C", isVerify, isChecksum, srcFileLength, lastModTime, "", "", "", srcFileLength, "");
    }
  }

  /**
   * Passes its arguments straight on with no temp collection and with the verify and checksum
   * flags off, so the data is read through backupSet.openInput.
   */
  private final void processFile(Class blockClass, String sourcePath, String disPath, String sMessage, String type, long size, long lastModified, String memo, String fileType, String permission, long originalFileSize, String server)
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    int maxRetry = 0;
    int retryCount = 0;
    int blockSize = 0;
    
    boolean isVerify = false;
    boolean isChecksum = false;
    
    writeFileToBlocks(blockClass, sourcePath, disPath, sMessage, false, null, type, isVerify, isChecksum, size, lastModified, memo, fileType, permission, originalFileSize, server);
  }

  /**
   * Same as processFile, but passes on the caller's temp-collection flag and file.
   */
  private final void processFileWithTemp(Class blockClass, String sourcePath, String disPath, String sMessage, boolean useTempCollection, File tempCollection, String type, long size, long lastModified, String memo, String fileType, String permission, long originalFileSize, String server)
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    int maxRetry = 0;
    int retryCount = 0;
    
    boolean isVerify = false;
    boolean isChecksum = false;
    
    writeFileToBlocks(blockClass, sourcePath, disPath, sMessage, useTempCollection, tempCollection, type, isVerify, isChecksum, size, lastModified, memo, fileType, permission, originalFileSize, server);
  }

  /**
   * Adds one entry to the current block. A "T" entry is a header only; any other type copies the
   * source under filesDir and streams its data through a reader picked by the flags, splitting it
   * into numbered segments. Each time the block cannot take the next buffer, the block is written
   * to the next .dat file and a new segment starts in a fresh block. Blocks are created by
   * reflection exactly as in processFileEntries.
   */
  private final void writeFileToBlocks(Class blockClass, String sourcePath, String storedPath, String sMessage, boolean useTempCollection, File tempCollection, String type, boolean isVerify, boolean isChecksum, long size, long lastModified, String memo, String fileType, String permission, long originalFileSize, String server)
      throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    BackupStream bds = null;
    
    FilterOutputStream blkOutputStream = null;
    try
    {
      long blockDataStartId = 1L;
      
      int ret = -1;
      
      // Free space left in the current block; it is reduced as data is appended.
      long restSpace = this.blockCapacity - this.currentBlock.getLength();
      long fileLength = size;
      // For types "D" and "I" the recorded length is the file's length on disk; for other types it
      // is the size passed in.
      if (("D".equals(type)) || ("I".equals(type))) {
        File tempFile = new File(sourcePath);
        fileLength = tempFile.length();
      }

      Class[] paramClasses = {typeClass(stringClass), typeClass(stringClass),
                              typeClass(stringClass), typeClass(stringClass),
                              Integer.TYPE,this.session.getClass()};
      
      Constructor millShardsCons = blockClass.getConstructor(paramClasses);
      byte[] array = new byte[8192];
      int offset = 0;
      int count = 8192;
      // A type "T" entry creates its directory under filesDir, and if its header does not fit in
      // the remaining space the current block is written out and replaced first.
      if ("T".equals(type)) {
        onBackupFiles(storedPath).mkdir();
        MailFieldParamList block = new MailFieldParamList(storedPath, sessionId, 0L, "0", "400", blockDataStartId, 0L, type, ret, memo, fileType, permission, 0L);

        System.out.println(new StringBuffer().append("adding ").append(storedPath).append(" to ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());

        if (block.getLength() > restSpace) {
          System.out.println(new StringBuffer().append("Create ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());
          BufferedOutputStream os1 = new BufferedOutputStream(new FileOutputStream(new File(this.blockDir, new StringBuffer().append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString())));
          
          this.currentBlock.writeTo(os1);
          os1.close();
          this.datFileIndex += 1;
          
          this.currentBlock = ((BackupRequest) millShardsCons.newInstance(new Object[] { this.ownerName, this.ownerId, backupSetName, sessionId, new Integer(this.idGenerator.nextValue()), this.session }));

          restSpace = this.blockCapacity - this.currentBlock.getLength();
        }
        this.currentBlock.addFile(block);
        restSpace -= block.getLength();
      } else {
        // The source is copied whole into the mirror path under filesDir before its data is read
        // into blocks.
        FileUtil.copyFile(new File(sourcePath), onBackupFiles(storedPath));
        if(isVerify)
          bds = new CrcVerifyingInputStream(sourcePath, size, server);
        else if (isChecksum) {
          bds = new ChecksumInputStream(sourcePath, size, server);
        } else {
          bds = this.backupSet.openInput(sourcePath, size, server);
        }
        
        // The compress value is "0" when verifying and "8193" for checksum entries; otherwise it
        // comes from the backup set's settings.
        String compressValue = isVerify ? "0"
            : isChecksum ? "8193"
                : this.backupSet.getBackupSetInfo().getCompressValue();
        
        MailFieldParamList block = new MailFieldParamList(storedPath, sessionId, lastModified, compressValue, "400", blockDataStartId, fileLength, type, ret, memo, fileType, permission, originalFileSize);

        restSpace = this.blockCapacity - this.currentBlock.getLength();
        
        // Reads up to 8192 bytes at a time into array. Short reads are collected at offset until
        // the buffer is full, and each full buffer either goes into the current segment or, if it
        // would reach restSpace, moves the segment to a new block.
        while (true) {
          int read = bds.readRange(array, offset, count);
          // At end of input the pending partial buffer array[0, offset) is appended, the
          // compressed size and checksum are set, and the segment joins the current block.
          if (read == -1) {
            int percentage = (int) (bds.getProgress() * 100.0F);
            System.out.println(new StringBuffer().append("adding ").append(percentage).append("% of ").append(storedPath).append(" to ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());
            block.appendData(array, 0, offset);
            block.setCompressedSize(bds.getBytesRead());
            block.setChecksum(bds.getChecksum());
            this.currentBlock.addFile(block);
            break;
          }
          // A cancel leaves the loop without adding the current segment to the block.
          if (this.cancelled) {
            break;
          }
          if (read == 0) {
            continue;
          }
          
          // The gc test is keyed on blockDataStartId, which changes only when a block is written,
          // so it holds on every read while the segment number is a multiple of 128.
          if ((AppConfig.periodicGc) &&
              ((blockDataStartId & 0x7F) == 0L)) {
            System.gc();
          }
          
          // Example: with plenty of space, reads of 5000 and then 3192 bytes leave offset 5000 and
          // count 3192 after the first read. The second read fills the buffer, so all 8192 bytes
          // are appended and restSpace drops by 8192.
          if (offset + read < restSpace) {
            // keep filling the buffer until it is full
            if (read < count) {
              offset += read;
              count -= read;
              continue;
            }
            // Reached only when the read filled the buffer, so offset + read is 8192 here.
            block.appendData(array, 0, offset + read);
            block.setCompressedSize(bds.getBytesRead());
            restSpace -= offset + read;
          }
          else {
            int percentage = (int) (bds.getProgress() * 100.0F);
            System.out.println(new StringBuffer().append("adding ").append(percentage).append("% of ").append(storedPath).append(" to ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());

            this.currentBlock.addFile(block);
            System.out.println(new StringBuffer().append("Create ").append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString());
            BufferedOutputStream os1 = new BufferedOutputStream(new FileOutputStream(new File(this.blockDir, new StringBuffer().append(this.datFileIndex + 1 & 0xFFFFFF).append(".dat").toString())));
            
            this.currentBlock.writeTo(os1);
            os1.close();
            this.datFileIndex += 1;
            
            this.currentBlock = ((BackupRequest) millShardsCons.newInstance(new Object[] { this.ownerName, this.ownerId, backupSetName, sessionId, new Integer(this.idGenerator.nextValue()), this.session }));

            blockDataStartId += 1L;
            
            block = new MailFieldParamList(storedPath, sessionId, lastModified, compressValue, "400", blockDataStartId, fileLength, type, ret, memo, fileType, permission, originalFileSize);
            
            block.appendData(array, 0, offset + read);
            block.setCompressedSize(bds.getBytesRead());
            restSpace = this.blockCapacity - this.currentBlock.getLength();
          }
          // The buffer restarts empty after each append; only the short-read branch above keeps
          // partial data across reads.
          offset = 0;
          count = 8192;
        }
      }
    }
    finally
    {
      // The input stream is closed even when the write fails or is cancelled.
      if (bds != null) {
        bds.closeStream();
      }
      if (blkOutputStream != null) {
        blkOutputStream.close();
      }
    }
  }

  /**
   * Changes separators to the platform's, turns each ":" into "_" and drops one leading separator,
   * so the path lands inside filesDir. Example on Windows: "C:/data/a.txt" becomes
   * filesDir\C_\data\a.txt; on Unix "/home/u/a" becomes filesDir/home/u/a.
   */
  private final File onBackupFiles(String sourcePath)
  {
    if ((AppConfig.isWindows) && (sourcePath.indexOf("/") != -1)) {
      sourcePath = StringUtil.replaceString(sourcePath, "/", "\\");
    }
    if ((!AppConfig.isWindows) && (sourcePath.indexOf("\\") != -1)) {
      sourcePath = StringUtil.replaceString(sourcePath, "\\", "/");
    }

    if (!"".equals(filesDir.getPath())) {
      sourcePath = StringUtil.replaceString(sourcePath, ":", "_");
      if ((sourcePath.startsWith("/")) || (sourcePath.startsWith("\\")))
        sourcePath = sourcePath.substring(1);
    }

    return new File(filesDir, sourcePath);
  }
  
  public static final String getBackupSetName() {
    return backupSetName;
  }

  /**
   * Sends the start record with the config file's id and password, the set id, the session
   * timestamp and the next id. A first reply line other than exactly "<Reply><OK/></Reply>", or
   * any exception, fires an interrupted-by-system event with BS_LOG_START_ERROR and does not stop
   * the run. Nothing is sent if the run is already cancelled.
   */
  private final void logBackupStart() {
    if (this.cancelled) {
      return;
    }
    
    try {
      PropertyConfigFile pf = this.session.getConfigFile();
      String id = pf.getId();
      String pwd = pf.getPassword();
      BaseLogFile log = new BaseLogFile(id, pwd, this.backupSet
          .getBackupSetId(), this.sessionId, this.idGenerator
          .nextValue(),this.session);
      InputStream err = log.getInputStream();
      
      BufferedReader in = new BufferedReader(new InputStreamReader(err));
      String result = in.readLine();
      if ("<Reply><OK/></Reply>".equals(result)) {
        return;
      }
      // A missing reply line gives readLine null, so the event text then holds a null message.
      throw new Exception(result);
    } catch (Exception e) {

      String sMessage = this.messages.getMessage("BS_LOG_START_ERROR", e.getMessage());

      this.bkEvent.fireInterruptedBySystemEvent(sMessage);
    }
  }

  /**
   * Returns "_" + name in the backup set directory, for example "_photo.jpg" for "photo.jpg". The
   * directory is created if missing, but the file is not; processFileEntries creates it.
   */
  public final File resolveTempFile(String sFilename)
  {
    String sTempFilename = new StringBuffer().append("_").append(sFilename).toString();
    
    String backupSetDir = this.backupSet.getBackupSetDir()
        .getAbsolutePath();
    File dir = new File(backupSetDir);
    if (!dir.exists()) {
      RequestGenerator.trace("RequestGenerator", "getTempFile mkdirs",
          dir.getAbsolutePath());
      dir.mkdirs();
      RequestGenerator.trace("RequestGenerator",
          "finish getTempFile mkdirs", dir.getAbsolutePath());
    }
    return new File(dir, sTempFilename);
  }
  
  // The names its monitor thread calls them by.

  final BackupSet getBackupSet() {
    return backupSet;
  }

  final BackupSetEvent getEventSource() {
    return bkEvent;
  }

  final boolean isCancelled() {
    return cancelled;
  }

  final PausableTimer getDelayTimer() {
    return delayTimer;
  }

  final boolean isCompleted() {
    return completed;
  }

  static final BackupSet getBackupSet(BackupSetRunner2 instance) {
    return instance.backupSet;
  }
  
  static final BackupSetEvent getEventSource(BackupSetRunner2 instance) {
    return instance.bkEvent;
  }
  
  static final boolean isCancelled(BackupSetRunner2 instance) {
    return instance.cancelled;
  }

  static final PausableTimer getDelayTimer(BackupSetRunner2 instance) {
    return instance.delayTimer;
  }
  
  static final boolean isCompleted(BackupSetRunner2 instance) {
    return instance.completed;
  }

  static final AppContext getSession(BackupSetRunner2 instance) {
    return instance.session;
  }

  static final PausableTimer getPollTimer(BackupSetRunner2 instance) {
    return instance.pollTimer;
  }
  
  /**
   * Stores the flag and returns it. The file loops check it before each file and each read, and
   * the snapshot wait checks it on each poll.
   */
  static final boolean setCancelled(BackupSetRunner2 instance, boolean cancelled) {
    instance.cancelled = cancelled;
    return instance.cancelled;
  }
  
  static final ObcRes getMessages(BackupSetRunner2 instance) {
    return instance.messages;
  }

  static final ShadowCopy getShadowCopy(BackupSetRunner2 instance) {
    return instance.shadowCopy;
  }
  
  /**
   * Replaces the tree that the file loop iterates and that performBackup closes at the end.
   */
  static final ConfigItem setRemoteTree(BackupSetRunner2 instance, ConfigItem remoteTree) {
    instance.remoteTree = remoteTree;
    return instance.remoteTree;
  }

  static final ConfigItem getRemoteTree(BackupSetRunner2 instance) {
    return instance.remoteTree;
  }
  
  /**
   * Cache for java.lang.String, filled on the first typeClass call.
   */
  static Class stringClass;
  /**
   * Returns the cached class when it is non-null; otherwise loads java.lang.String, stores it in
   * stringClass and returns it, so later calls skip the lookup.
   */
  static Class typeClass(Class cached) {
    return cached == null ? (stringClass = loadClass("java.lang.String")) : cached;
  }
  /**
   * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception
   * handling.
   */
  static final Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
