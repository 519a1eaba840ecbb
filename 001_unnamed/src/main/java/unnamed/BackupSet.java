package unnamed;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager$Node;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.afc.microsoft.SQLServerMgr;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BackupSet implements BackupSource {
  // BackupSet ID
  private String backupSetId;

  // BackupSet name
  private String name;

  // Block size
  private long blockSize;

  // Enabled
  private String enabledFlag = "Y";

  /**
   * OS selected path to be backup ex. c:\abc (directory) or d:\abc.txt (file)
   */
  private ArrayList selectedPaths;

  /**
   * OS deselected path inside selected directory ex. e:\test\abc.txt
   */
  private ArrayList deselectedPaths;

  private ArrayList selectedFiles;
  private ArrayList selectedDirs;

  private ArrayList deselectedFiles;
  private ArrayList deselectedDirs;

  // cached backup set info, provides the cipher
  private BackupSetInfo cachedBackupSetInfo = null;

  // all inclusive/exclusive filters
  private ArrayList filters;

  // the backup options
  private BackupOptions backupOptions;

  private FastBackupOption scheduleSet;

  private ArrayList pendingItems;

  private ArrayList historyList;

  private ArrayList tempList;

  private RestoreSettings restoreSettings;

  private IntegrityCheckSettings nodeSettings;

  private ArrayList extraFilters;

  private String applicationType = "";

  private String serverName = "";

  private String userName = "";

  private String password = "";

  private String destinationDir = "";

  private String instanceName = "";

  private String dbUser = "";

  private String hostAddress = "";

  private int timeoutSeconds = 60;

  private BackupSetStatus transferSettings;

  private String domainName = ""; // avoid NullPointer

  // Microsoft SystemState
  private boolean includeAll = false;

  // SQL Server
  private String sqlInstance = "";

  private String sqlDatabase = "";

  private String sqlUser = "";

  private boolean recursive = true;

  /**
   * 0x1900000 is 26214400 bytes, which is 25 MiB.
   */
  private long maxFileSize = 0x1900000; // 25 MB

  private int maxVersions = -1;

  private int maxEntries = 100;

  private int retentionDays = 7;

  private int batchSize = 50;

  private boolean autoRetry = true;

  private boolean scanning = false;

  private boolean skipEmpty = false;

  private int errorCount = 0;

  private int warningCount = 0;

  private long lastRunTime;

  private long lastBackupTime;

  private boolean autoSchedule = true;

  // weekly schedule
  private WeekdayRule scheduleInfo;

  // calendar schedule
  private WeeklySchedule calendarSettings;

  // schedule date code
  private String dateCode;

  // Lotus data dir, looked up on first use
  private String dataDir = null;

  private int failCount = 0;

  private long bytesTransferred = 0;

  private long bytesSkipped = 0;

  private int attemptCount = 0;

  private long elapsedMs = 0;

  private long lastActive = 0;

  // the hostname for the backup set
  private String hostname = "";

  // used to indicate if the backup set belong to this host
  private boolean localHost = false;

  private int mapiRetries = 0;

  private boolean available = true;

  private AppContext context;

  public BackupSet(AppContext context) {
    this.context = context;
    // The default id is the creation time in milliseconds. Two sets created in the same
    // millisecond would get the same id.
    backupSetId = Long.toString(System.currentTimeMillis());
    name = "";
    // The default block size is 256 KiB (262144 bytes).
    blockSize = 256L * 1024L;
    selectedPaths = new ArrayList();
    deselectedPaths = new ArrayList();
    selectedFiles = new ArrayList();
    selectedDirs = new ArrayList();
    deselectedFiles = new ArrayList();
    deselectedDirs = new ArrayList();
    filters = new ArrayList();
    backupOptions = new BackupOptions();
    scheduleSet = new FastBackupOption();
    pendingItems = new ArrayList();
    historyList = new ArrayList();
    tempList = new ArrayList();
    restoreSettings = new RestoreSettings();
    nodeSettings = new IntegrityCheckSettings();
    extraFilters = new ArrayList();
    transferSettings = new BackupSetStatus();
    domainName = ""; // avoid NullPointer
    calendarSettings = new WeeklySchedule();
    scheduleInfo = new WeekdayRule();
    dateCode = "";
  }

  public BackupSet(AppContext context, String backupSetId, String name, long blockSize, String enabledFlag, ArrayList selectedPaths, ArrayList deselectedPaths, ArrayList selectedFiles, ArrayList selectedDirs, ArrayList deselectedFiles, ArrayList deselectedDirs, ArrayList filters, BackupOptions backupOptions, FastBackupOption scheduleSet, ArrayList pendingItems, ArrayList historyList, ArrayList tempList, RestoreSettings restoreSettings, IntegrityCheckSettings nodeSettings, ArrayList extraFilters, String applicationType, String userName, String password, String destinationDir, String instanceName, String dbUser, String hostAddress, int timeoutSeconds, BackupSetStatus transferSettings, String domainName, boolean includeAll, String sqlInstance, String sqlDatabase, String sqlUser, boolean recursive, long maxFileSize, int maxVersions, int maxEntries, int batchSize, boolean autoRetry, boolean scanning, boolean skipEmpty, int errorCount, int warningCount, long lastRunTime, long lastBackupTime, String serverName, int retentionDays, boolean autoSchedule, WeeklySchedule calendarSettings, WeekdayRule scheduleInfo, String dateCode, String hostname, boolean available) {
    this.context = context;
    this.backupSetId = backupSetId;
    this.name = name;
    this.blockSize = blockSize;
    this.enabledFlag = enabledFlag;
    this.selectedPaths = selectedPaths;
    this.deselectedPaths = deselectedPaths;
    this.selectedFiles = selectedFiles;
    this.selectedDirs = selectedDirs;
    this.deselectedFiles = deselectedFiles;
    this.deselectedDirs = deselectedDirs;
    this.filters = filters;
    this.backupOptions = backupOptions;
    this.scheduleSet = scheduleSet;
    this.pendingItems = pendingItems;
    this.historyList = historyList;
    this.tempList = tempList;
    this.restoreSettings = restoreSettings;
    this.nodeSettings = nodeSettings;
    this.extraFilters = extraFilters;
    this.applicationType = applicationType;
    this.userName = userName;
    this.password = password;
    this.destinationDir = destinationDir;
    this.instanceName = instanceName;
    this.dbUser = dbUser;
    this.hostAddress = hostAddress;
    this.timeoutSeconds = timeoutSeconds;
    this.transferSettings = transferSettings;

    this.domainName = domainName;
    this.includeAll = includeAll;

    // SQL Server
    this.sqlInstance = sqlInstance;
    this.sqlDatabase = sqlDatabase;
    this.sqlUser = sqlUser;

    this.recursive = recursive;
    this.maxFileSize = maxFileSize;
    this.maxVersions = maxVersions;
    this.maxEntries = maxEntries;
    this.batchSize = batchSize;
    this.autoRetry = autoRetry;
    this.scanning = scanning;
    this.skipEmpty = skipEmpty;
    this.errorCount = errorCount;
    this.warningCount = warningCount;
    this.lastRunTime = lastRunTime;
    this.lastBackupTime = lastBackupTime;
    this.serverName = serverName;
    this.retentionDays = retentionDays;
    this.autoSchedule = autoSchedule;
    this.calendarSettings = calendarSettings;
    this.scheduleInfo = scheduleInfo;
    this.dateCode = dateCode;

    this.hostname = hostname;
    // A set counts as local when its hostname matches this machine. Case is ignored on Windows.
    // Elsewhere, the loopback names "localhost" and "localhost.localdomain" also match.
    if (hostname != null && AppConfig.getHostName() != null) {
      if (AppConfig.isWindows) {
        localHost = AppConfig.getHostName().equalsIgnoreCase(hostname);
      }
      else {
        localHost = AppConfig.getHostName().equals(hostname) || "localhost".equals(hostname) || "localhost.localdomain".equals(hostname);
      }
    }

    this.available = available;
  }

  public final void setBackupSetId(String backupSetId) {
    this.backupSetId = backupSetId;
  }

  public final String getBackupSetId() {
    return backupSetId;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  /**
   * The lookup runs only once. If no info is stored for this id, an empty placeholder is cached
   * instead, so later calls never look it up again.
   */
  public final BackupSetInfo getBackupSetInfo() {
    if (cachedBackupSetInfo == null) {
      cachedBackupSetInfo = context.getBackupSetInfoManager().findBackupSetInfo(backupSetId);
      if (cachedBackupSetInfo == null) {
        cachedBackupSetInfo = new BackupSetInfo("", "", "", "");
      }
    }
    return cachedBackupSetInfo;
  }

  public final void setBlockSize(long blockSize) {
    this.blockSize = blockSize;
  }

  public final long getBlockSize() {
    return blockSize;
  }

  public final void setEnabledFlag(String enabledFlag) {
    this.enabledFlag = enabledFlag;
  }

  public final String getEnabledFlag() {
    return enabledFlag;
  }

  public final boolean isEnabled() {
    return "Y".equals(enabledFlag);
  }

  /**
   * @return java.util.ArrayList
   */
  public final ArrayList getSelectedPaths() {
    String path;
    for (int i = 0; i < selectedPaths.size(); i++) {
      path = (String) selectedPaths.get(i);
      if ("".equals(path) || path == null) {
        selectedPaths.remove(i);
      }
    }
    return selectedPaths;
  }

  /**
   * @return java.util.ArrayList
   */
  public final ArrayList getDeselectedPaths() {
    String path;
    for (int i = 0; i < deselectedPaths.size(); i++) {
      path = (String) deselectedPaths.get(i);
      if ("".equals(path) || path == null) {
        deselectedPaths.remove(i);
      }
    }
    return deselectedPaths;
  }

  /**
   * @return java.util.ArrayList
   */
  public final ArrayList getFilters() {
    return filters;
  }

  public final void setBackupOptions(BackupOptions backupOptions) {
    this.backupOptions = backupOptions;
  }

  public final BackupOptions getBackupOptions() {
    return backupOptions;
  }

  public final FastBackupOption getScheduleSet() {
    return scheduleSet;
  }

  public final ArrayList getPendingItems() {
    return pendingItems;
  }

  public final RestoreSettings getRestoreSettings() {
    return restoreSettings;
  }

  public final ArrayList getDailySchedules() {
    return selectedFiles;
  }

  public final ArrayList getWeeklySchedules() {
    return selectedDirs;
  }

  public final ArrayList getMonthlySchedules() {
    return deselectedFiles;
  }

  public final ArrayList getCustomSchedules() {
    return deselectedDirs;
  }

  public final ArrayList getExtraFilters() {
    return extraFilters;
  }

  /**
   * @return transferSettings
   */
  public final BackupSetStatus getTransferSettings() {
    return transferSettings;
  }

  /**
   * @param transferSettings
   */
  public final void setTransferSettings(BackupSetStatus transferSettings) {
    this.transferSettings = transferSettings;
  }

  /**
   * Retrieves the nodeSettings
   * 
   * @return
   */
  public final IntegrityCheckSettings getNodeSettings() {
    return nodeSettings;
  }

  /**
   * 
   * @param sqlInstance
   */
  public final void setSqlInstance(String sqlInstance) {
    this.sqlInstance = sqlInstance;
  }

  /**
   * 
   * @return
   */
  public final String getSqlInstance() {
    return sqlInstance;
  }

  /**
   * 
   * @param sqlDatabase
   */
  public final void setSqlDatabase(String sqlDatabase) {
    this.sqlDatabase = sqlDatabase;
  }

  /**
   * 
   * @return
   */
  public final String getSqlDatabase() {
    return sqlDatabase;
  }

  /**
   * 
   * @param sqlUser
   */
  public final void setSqlUser(String sqlUser) {
    this.sqlUser = sqlUser;
  }

  /**
   * 
   * @return
   */
  public final String getSqlUser() {
    return sqlUser;
  }

  public final void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }

  public final String getApplicationType() {
    return applicationType;
  }

  public final void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public final String getServerName() {
    return serverName;
  }

  public final void setUserName(String userName) {
    this.userName = userName;
  }

  public final String getUserName() {
    return userName;
  }

  public final void setPassword(String password) {
    this.password = password;
  }

  public final String getPassword() {
    return password;
  }

  /**
   * 
   * @param destinationDir
   */
  public final void setDestinationDir(String destinationDir) {
    this.destinationDir = destinationDir;
  }

  /**
   * 
   * @return
   */
  public final String getDestinationDir() {
    // An empty destination is replaced by the parent of the IPC folder, and that value is stored,
    // so later changes to the IPC location are not picked up.
    if ("".equals(destinationDir)) {
      destinationDir = (getIpcDir()).getParent();
    }
    return destinationDir;
  }

  public final void setInstanceName(String instanceName) {
    this.instanceName = instanceName;
  }

  public final String getInstanceName() {
    return instanceName;
  }

  public final void setDbUser(String dbUser) {
    this.dbUser = dbUser;
  }

  public final String getDbUser() {
    return dbUser;
  }

  public final void setHostAddress(String hostAddress) {
    this.hostAddress = hostAddress;
  }

  public final String getHostAddress() {
    return hostAddress;
  }

  public final void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public final int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  /**
   * 
   * @param domainName
   */
  public final void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public final String getDomainName() {
    return domainName;
  }

  // Domain Label is the new name of Domain Name
  public final String getDomainLabel() {
    return getDomainName();
  }

  // Database User Name is the new name of Database User
  public final String getDbUserName() {
    return getDbUser();
  }

  // The database sets keep the server's port in the database user field (setDbUser("3306")).
  public final String getPort() {
    return getDbUser();
  }

  /**
   * 
   * @param includeAll
   */
  public final void setIncludeAll(boolean includeAll) {
    this.includeAll = includeAll;
  }

  /**
   * 
   * @return
   */
  public final boolean isIncludeAll() {

    // return true for "System State" application type
    if ("System State".equals(getApplicationType())) {
      return true;
    }

    return includeAll;
  }

  public final void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public final long getMaxFileSize() {
    return maxFileSize;
  }

  public final void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public final boolean isRecursive() {
    return recursive;
  }

  public final void setMaxVersions(int maxVersions) {
    this.maxVersions = maxVersions;
  }

  public final int getMaxVersions() {
    return maxVersions;
  }

  public final void setMaxEntries(int maxEntries) {
    this.maxEntries = maxEntries;
  }

  public final int getMaxEntries() {
    return maxEntries;
  }

  public final void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public final int getBatchSize() {
    return batchSize;
  }

  /**
   * @return Returns the autoRetry.
   */
  public final boolean isAutoRetry() {
    return autoRetry;
  }

  /**
   * @param autoRetry
   *          The autoRetry to set.
   */
  public final void setAutoRetry(boolean autoRetry) {
    this.autoRetry = autoRetry;
  }

  /**
   * @return Returns the retentionDays.
   */
  public final int getRetentionDays() {
    return retentionDays;
  }

  /**
   * @param retentionDays
   *          The retentionDays to set.
   */
  public final void setRetentionDays(int retentionDays) {
    this.retentionDays = retentionDays;
  }

  public final boolean isScanning() {
    return scanning;
  }

  public final void setScanning(boolean scanning) {
    this.scanning = scanning;
  }

  /**
   * @return Returns the skipEmpty.
   */
  public final boolean isSkipEmpty() {
    return skipEmpty;
  }

  /**
   * @param skipEmpty
   *          The skipEmpty to set.
   */
  public final void setSkipEmpty(boolean skipEmpty) {
    this.skipEmpty = skipEmpty;
  }

  public final int getErrorCount() {
    return errorCount;
  }

  public final void setErrorCount(int errorCount) {
    this.errorCount = errorCount;
  }

  public final int getWarningCount() {
    return warningCount;
  }

  public final void setWarningCount(int warningCount) {
    this.warningCount = warningCount;
  }

  public final void setLastRunTime(long lastRunTime) {
    this.lastRunTime = lastRunTime;
  }

  public final long getLastRunTime() {
    return lastRunTime;
  }

  public final long getLastBackupTime() {
    return lastBackupTime;
  }

  /**
   * Identify if the Backup Set uses local schedule or global schedule
   * 
   * @return
   */
  public final boolean isAutoSchedule() {
    return autoSchedule;
  }

  /**
   * Set the Backup Set to use local schedule or global schedule
   * 
   * @param autoSchedule
   */
  public final void setAutoSchedule(boolean autoSchedule) {
    this.autoSchedule = autoSchedule;
  }

  // same field as setHostAddress
  public final void setHost(String host) {
    this.hostAddress = host;
  }

  // same field as getHostAddress
  public final String getHost() {
    return hostAddress;
  }

  /**
   * 
   * @param obj
   * @return
   */
  public final boolean equals(Object obj) {
    if (!(obj instanceof BackupSet)) {
      return false;
    }
    BackupSet backupSet = (BackupSet) obj;
    return this.name.equals(backupSet.getName());
  }

  /**
   * @return
   */
  public final ArrayList getHistoryList() {
    return historyList;
  }

  /**
   * @return
   */
  public final ArrayList getTempList() {
    return tempList;
  }

  /**
   * 
   * @param srcFilePath
   * @param fileSize
   * @param fingerPrint
   * @return
   * @throws NoSuchPaddingException
   * @throws FileNotFoundException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BackupException4
   */
  public final BackupStream openInput(String srcFilePath, long fileSize, String fingerPrint) throws NoSuchPaddingException, FileNotFoundException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    // open the source file
    // apply
    // 1. data encryption if necessary

    // retrieve the cipher according to the backup set ID
    if (cachedBackupSetInfo == null) {
      cachedBackupSetInfo = context.getBackupSetInfoManager().findBackupSetInfo(backupSetId);
      if (cachedBackupSetInfo == null) {
        cachedBackupSetInfo = new BackupSetInfo("", "", "", "");
      }
    }
    Cipher cipher = cachedBackupSetInfo.getCipher();
    if (cipher == null) {
      return new ChecksumInputStream(srcFilePath, fileSize, fingerPrint);
    }
    else {
      return new CipheredChecksumInputStream(srcFilePath, cipher, fileSize, fingerPrint);
    }
  }

  /**
   * 
   * @param srcFilePath
   * @param fileSize
   * @param dataOutputStream
   * @param outputBufferSize
   * @param exchangeApp
   * @return
   * @throws NoSuchPaddingException
   * @throws FileNotFoundException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BackupException4
   */
  public final BackupStream openOutput(String srcFilePath, long fileSize, DataOutputStream dataOutputStream, int outputBufferSize, String exchangeApp) throws NoSuchPaddingException, FileNotFoundException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    // open the source file
    // apply
    // 1. data encryption if necessary

    // retrieve the cipher according to the backup set ID
    if (cachedBackupSetInfo == null) {
      cachedBackupSetInfo = context.getBackupSetInfoManager().findBackupSetInfo(backupSetId);
      if (cachedBackupSetInfo == null) {
        cachedBackupSetInfo = new BackupSetInfo("", "", "", "");
      }
    }
    Cipher cipher = cachedBackupSetInfo.getCipher();
    BackupInputStream backupInputStream = new BackupInputStream(srcFilePath, exchangeApp);
    // Backup privilege is enabled before the stream is wrapped, so the reader can open files that
    // are otherwise protected.
    backupInputStream.enableBackupPrivilege();

    // The writer copies from the privileged reader into the caller's output stream, using the
    // given buffer size.
    StreamWriter streamWriter = new StreamWriter(backupInputStream, dataOutputStream, outputBufferSize);
    if (cipher == null) // file is not encrypted
    {
      return new ChecksumInputStream(streamWriter, fileSize);
    }
    else {
      return new CipheredChecksumInputStream(streamWriter, cipher, fileSize);
    }
  }

  /**
   * 
   * @param inputStream
   * @param fileSize
   * @param fingerPrint
   * @return
   * @throws NoSuchPaddingException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BackupException4
   */
  public final BackupStream openStream(FileInputStream inputStream, long fileSize, String fingerPrint) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    // through the inputStream
    // apply
    // 1. data encryption if necessary

    // retrieve the cipher according to the backup set ID
    if (cachedBackupSetInfo == null) {
      cachedBackupSetInfo = context.getBackupSetInfoManager().findBackupSetInfo(backupSetId);
      if (cachedBackupSetInfo == null) {
        cachedBackupSetInfo = new BackupSetInfo("", "", "", "");
      }
    }
    Cipher cipher = cachedBackupSetInfo.getCipher();
    if (cipher == null) // file is not encrypted
    {
      return new ChecksumInputStream(inputStream, fileSize);
    }
    else {
      return new CipheredChecksumInputStream(inputStream, cipher, fileSize);
    }
  }

  /**
   * 
   * @param srcFilePath
   * @param fileSize
   * @return
   * @throws NoSuchPaddingException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BackupException4
   */
  public final BackupStream openFile(String srcFilePath, long fileSize) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, BackupException4 {
    // open the source file
    // apply
    // 1. data encryption if necessary

    ExchangeMessageInputStream exchangeMessageInputStream = new ExchangeMessageInputStream(srcFilePath);

    // retrieve the cipher according to the backup set ID
    if (cachedBackupSetInfo == null) {
      cachedBackupSetInfo = context.getBackupSetInfoManager().findBackupSetInfo(backupSetId);
      if (cachedBackupSetInfo == null) {
        cachedBackupSetInfo = new BackupSetInfo("", "", "", "");
      }
    }
    Cipher cipher = cachedBackupSetInfo.getCipher();

    if (cipher == null) // file is not encrypted
    {
      return new ChecksumInputStream(exchangeMessageInputStream, fileSize);
    }
    else {
      return new CipheredChecksumInputStream(exchangeMessageInputStream, cipher, fileSize);
    }
  }

  /**
   * Remove redundant paths from a path list.
   * 
   * @param paths
   *          A list of String paths. The supplied paths should have system specific path.
   */
  public final void removeRedundantPaths(List paths) {
    // Remove redundant path, like 'C:\\Saved Mails\\Inbox' and 'C:\\Saved
    // Mails'.
    for (int i = 0; i < paths.size(); i++) {
      for (int j = i + 1; j < paths.size(); j++) {

        String pI = (String) paths.get(i);
        String pJ = (String) paths.get(j);
        File fi = new File(pI);
        File fj = new File(pJ);

        // just take one away when one path duplicates another
        if (fi.equals(fj)) {
          paths.remove(i);
          removeRedundantPaths(paths);
          return;
        }

        // removing sub path when its parent is added into the selection
        if (isParentPath(pI, pJ)) {
          if (fj.getParentFile() == null || fi.getParentFile() == null || !fi.getParentFile().equals(fj.getParentFile())) {
            paths.remove(i);
            removeRedundantPaths(paths);
            return;
          }
        }
        else if (isParentPath(pJ, pI)) {
          if (!(fj.getParentFile() == null || fi.getParentFile() == null || !fi.getParentFile().equals(fj.getParentFile()))) {
            continue;
          }
          paths.remove(j);
          removeRedundantPaths(paths);
          return;
        }
      }
    }
  }

  /**
   * @return java.util.List
   */
  public final List getEffectivePaths() {

    // Collect all selected and inclusive paths.
    ArrayList effectivePaths = new ArrayList(128);

    for (int i = 0; i < selectedPaths.size(); i++) {

      String path = (String) selectedPaths.get(i);

      File file = new File(path);
      // Selections that no longer exist on disk are left out. A selected file is replaced by its
      // directory, so the walk starts from a folder.
      if (FileUtil.exists(file)) {
        if (FileUtil.isFile(file)) {
          path = file.getParent();
        }

        if (AppConfig.isWindows) {
          try {
            // On Windows the canonical form is used so that case and short-name variants collapse
            // into one entry before redundancy removal. If that fails, the uncanonicalised path is
            // kept.
            path = (new File(path)).getCanonicalPath();
          } catch (IOException e) {
            System.out.println(e.getMessage());
          }
        }
        effectivePaths.add(path);
      }
    }

    for (int i = 0; i < filters.size(); i++) {
      BackupFilter filter = (BackupFilter) filters.get(i);
      String filterPath = filter.getPath();

      // A trailing separator is trimmed only on non-root filter paths, so roots such as "/" keep
      // their separator.
      if (new File(filterPath).getParentFile() != null) {
        // trim the trailing separator
        if (filterPath.endsWith(File.separator)) {
          filterPath = filterPath.substring(0, filterPath.length() - 1);
        }
      }
      // skip a filter of no folder (it covers every folder), network roots and the unix root
      if (filterPath.length() == 0) {
        continue;
      }
      if ((filterPath.startsWith("\\\\") || filterPath.startsWith("/")) && ("\\\\".equals(filterPath) || "/".equals(filterPath) || new File(filterPath).getParent().equals("\\\\") || new File(filterPath).getParent().equals("/"))) {
        continue;
      }

      File file = new File(filterPath);

      if (AppConfig.isWindows) {
        try {
          filterPath = file.getCanonicalPath();
        } catch (Exception e) {
          filterPath = file.getAbsolutePath();
        }
      }

      effectivePaths.add(filterPath);
    }

    // This must run after both sources are merged, because a filter path can cover a selected path
    // and the other way round.
    removeRedundantPaths(effectivePaths);

    return effectivePaths;
  }

  /**
   * 
   * @param file
   * @return boolean
   */
  public final boolean isFiltered(File file) {
    for (int i = 0; i < filters.size(); i++) {
      int ret = ((BackupFilter) filters.get(i)).getMatchResult(file);
      if (ret == 0 || ret == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return Returns true if some selected or deselected path lies below the
   *         path
   */
  public final boolean isPartialFile(File file) {
    return isPartialPath(file.getPath());
  }

  /**
   * @return Returns true if some selected or deselected path lies below the
   *         path
   */
  public final boolean isPartialPath(String path) {
    File f = new File(path);

    // Pure root driver letter, e.g. 'c:\' should have tailed backslash.
    // Otherwise, tailed backslash should be removed properly.
    boolean b1 = AppConfig.isWindows && path.endsWith(":\\");
    boolean b2 = AppConfig.usesDriveLetters && path.endsWith(":\\");
    if (!(b1 || path.equals("\\\\") || path.equals("/") || b2)) {
      // Trim ending backslash for win32 system except root directory
      if (path.endsWith("\\")) {
        path = path.substring(0, path.lastIndexOf("\\"));
      }

      // Trim ending slash for unix system except root directory or tip.
      // Otherwise, the algorithm will be messed
      if (path.endsWith("/")) {
        path = path.substring(0, path.lastIndexOf("/"));
      }
    }

    // check partial selection
    Logger.debug("isPartial", path);
    for (int i = 0; i < selectedPaths.size(); i++) {
      String selectedPath;
      selectedPath = (String) selectedPaths.get(i);

      Logger.debug("isPartial : alselected selected", selectedPath);

      // have partial selection, and...
      if (isParentPath(selectedPath, path) && (selectedPath.length() > path.length())) {

        // that partial selection has the required path
        for (String subSelectedPath = selectedPath; subSelectedPath != null; subSelectedPath = FileUtil.getParentPath(subSelectedPath)) {
          if (AppConfig.isWindows) {
            if (subSelectedPath.equalsIgnoreCase(path)) {
              return true;
            }
          }
          else {
            Logger.debug("isPartial : alselected selected parent", subSelectedPath);
            if (subSelectedPath.equals(path)) {
              return true;
            }
          }
        }
      }
    }

    // check partial deselection
    for (int i = 0; i < deselectedPaths.size(); i++) {
      String deselectedPath;
      deselectedPath = (String) deselectedPaths.get(i);

      Logger.debug("isPartial : alDeselected Deselected ", deselectedPath);

      // have partial deselection, and...
      if (isParentPath(deselectedPath, path) && (deselectedPath.length() > path.length())) {

        // that partial deselection has the required path
        for (String subSelectedPath = deselectedPath; subSelectedPath != null; subSelectedPath = FileUtil.getParentPath(subSelectedPath)) {
          Logger.debug("isPartial : alDeselected Deselected parent", subSelectedPath);
          if (AppConfig.isWindows) {
            if (subSelectedPath.equalsIgnoreCase(path)) {
              return true;
            }
          }
          else {
            if (subSelectedPath.equals(path)) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Check if a path is selected, by the filters or by selectedPaths and
   * deselectedPaths.
   * 
   * @param file
   *          The file whose selected status is to be checked.
   * @return true if the path is selected; otherwise false.
   */
  public final boolean isSelectedFile(File file) {
    return isSelectedPath(file.getPath());
  }

  /**
   * Check if a path is selected, by the filters or by selectedPaths and
   * deselectedPaths.
   * 
   * @param origPath
   *          The path whose selected status is to be checked.
   * @return true if the path is selected; otherwise, false.
   */
  public final boolean isSelectedPath(String origPath) {
    File f = new File(origPath);
    String path = origPath;

    // Pure root driver letter, e.g. 'c:\' should have tailed backslash.
    // Otherwise, tailed backslash should be removed properly.
    boolean b1 = AppConfig.isWindows && path.endsWith(":\\");
    boolean b2 = AppConfig.usesDriveLetters && path.endsWith(":\\");
    if (!(b1 || path.equals("\\\\") || path.equals("/") || b2)) {
      // Trim ending backslash for win32 system except root directory
      if (path.endsWith("\\")) {
        path = path.substring(0, path.lastIndexOf("\\"));
      }

      // Trim ending slash for unix system except root directory or tip.
      // Otherwise, the algorithm will be messed
      if (path.endsWith("/")) {
        path = path.substring(0, path.lastIndexOf("/"));
      }
    }

    // Pre-check filters to know if the selected path is identified in
    // advance.
    int ret;
    // Lotus paths in the tree are shown under a virtual prefix. Here they are turned back into
    // real files under the server data directory, so the filters see the on-disk path.
    if ("Lotus Domino".equals(applicationType)) { // Lotus Domino Backup
      // trim prefix and the prefix separator
      String dominoFilePath = StringUtil.trimPrefix(path, LotusDominoBackup.dataPath);
      dominoFilePath = StringUtil.trimPrefix(dominoFilePath, File.separator);
      try {
        // The data directory is looked up once per instance and cached in dataDir. That same field
        // is shared by the Domino and Notes branches.
        if (dataDir == null) {
          dataDir = LotusBackupManager.getDominoManager(getDomainName(), context.getApplicationHome().getCanonicalPath()).getDataDir();
          // trim suffix separator
          dataDir = StringUtil.trimSuffix(dataDir, File.separator);
        }
        dominoFilePath = dataDir + File.separator + dominoFilePath;
      } catch (Throwable t) {
        t.printStackTrace();
      }
      ret = BackupFilter.resolveFilter(filters, new File(dominoFilePath));
    }
    else if ("Lotus Notes".equals(applicationType)) {
      // trim prefix and the prefix separator
      String notesFilePath = StringUtil.trimPrefix(path, LotusNotesBackup.notesDataDir);
      notesFilePath = StringUtil.trimPrefix(notesFilePath, File.separator);
      try {
        if (dataDir == null) {
          dataDir = LotusBackupManager.getNotesManager(getDomainName(), context.getApplicationHome().getCanonicalPath()).getDataDir();
          // trim suffix separator
          dataDir = StringUtil.trimSuffix(dataDir, File.separator);
        }
        notesFilePath = dataDir + File.separator + notesFilePath;
      } catch (Throwable t) {
        t.printStackTrace();
      }
      ret = BackupFilter.resolveFilter(filters, new File(notesFilePath));
    }
    else {
      ret = BackupFilter.resolveFilter(filters, f);
    }

    // A filter result of 0 forces selection and 1 forces exclusion. Any other value leaves the
    // decision to the explicit path lists below.
    if (ret == 0) {
      return true;
    }
    else if (ret == 1) {
      return false;
    }

    String coveringPath = "";
    boolean selected = false;

    Logger.debug("isSelected", path);
    // Check if path is explicitly selected.
    for (int i = 0; i < selectedPaths.size(); i++) {
      String p2 = (String) selectedPaths.get(i);

      // check if a parent path of the checking path is selected
      if (isParentPath(path, p2) && path.length() >= p2.length() && coveringPath.length() < p2.length()) {

        for (String checkingPath1 = path; checkingPath1 != null; checkingPath1 = FileUtil.getParentPath(checkingPath1)) {
          if (AppConfig.isWindows) {
            if (checkingPath1.equalsIgnoreCase(p2)) {
              coveringPath = p2;
              selected = true;
              break;
            }
          }
          else {
            if (checkingPath1.equals(p2)) {
              coveringPath = p2;
              selected = true;
              break;
            }
          }
        }
      }
    }

    // check if path is explicitly deselected.
    for (int i = 0; i < deselectedPaths.size(); i++) {
      String p2 = (String) deselectedPaths.get(i);

      // A deselection can only override a selection if it is strictly deeper. The length test uses
      // '<', so equal lengths favour whichever entry set coveringPath first.
      if (isParentPath(path, p2) && path.length() >= p2.length() && coveringPath.length() < p2.length()) {

        for (String checkingPath2 = path; checkingPath2 != null; checkingPath2 = FileUtil.getParentPath(checkingPath2)) {
          if (AppConfig.isWindows) {
            if (checkingPath2.equalsIgnoreCase(p2)) {
              coveringPath = p2;
              selected = false;
              break;
            }
          }
          else {
            if (checkingPath2.equals(p2)) {
              coveringPath = p2;
              selected = false;
              break;
            }
          }
        }
      }
    }

    return selected;
  }

  /**
   * @param path
   *          path
   */
  public final void toggleItem(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    // pure cleared checkbox: click
    if (!partial && !selected) {
      updateSelection(path);
    }
    else if (!partial && selected) {
      return;

    }
    else if (partial && !selected) {
      updateSelection(path);
      updateSelection(path);
    }
    else if (partial && selected) {
      updateSelection(path);
      updateSelection(path);
      updateSelection(path);
    }
  }

  /**
   * @param path
   *          path
   */
  public final void deselectItem(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    // neither selected nor partially selected
    if (!partial && !selected) {
      return;
    }
    else if (!partial && selected) {
      updateSelection(path);
    }
    else if (partial && !selected) {
      updateSelection(path);
    }
    else if (partial && selected) {
      updateSelection(path);

      selected = isSelectedPath(path);
      partial = isPartialPath(path);
      if (partial && !selected) {
        updateSelection(path);
      }
    }
  }

  /**
   * @param origPath
   *          path
   */
  public final void updateSelection(String origPath) {
    String path = origPath;

    // Pure root driver letter, e.g. 'c:\' should have tailed backslash.
    // Otherwise, tailed backslash should be removed properly.
    boolean b1 = AppConfig.isWindows && path.endsWith(":\\");
    boolean b2 = AppConfig.usesDriveLetters && path.endsWith(":\\");
    // Roots keep their separator. Other paths lose one trailing backslash or slash.
    if (!(b1 || path.equals("\\\\") || path.equals("/") || b2)) {
      // trim ending backslash for win32 system except root directory
      if (path.endsWith("\\")) {
        path = path.substring(0, path.lastIndexOf("\\"));
      }

      // trim ending slash for unix system except root directory
      if (path.endsWith("/")) {
        path = path.substring(0, path.lastIndexOf("/"));
      }
    }

    if ("Microsoft SQL Server".equals(applicationType)) {
      updateSqlServerSelection(path);
    }
    else if ("Microsoft Exchange Server".equals(applicationType)) {
      updateExchangeServerSelection(path);
    }
    else if ("Oracle Database Server".equals(applicationType)) {
      updateOracleSelection(path);
    }
    else if ("Lotus Domino".equals(applicationType)) {
      updateDominoSelection(path);
    }
    else if ("Lotus Notes".equals(applicationType)) {
      updateNotesSelection(path);
    }
    else if ("MySQL".equals(applicationType)) {
      updateMySqlSelection(path);
    }
    else if ("Microsoft Exchange Mail".equals(applicationType)) {
      updateExchangeMailSelection(path);
    }
    else if ("Microsoft Exchange Mail (MAPI)".equals(applicationType)) {
      updateMapiSelection(path);
    }
    else {
      // Plain file sets, and any application type not listed above, use the filesystem handler.
      updateFileSelection(path);
    }
  }

  /**
   * @param path
   *          path
   */
  private final void updateSqlServerSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      // If this exact path was deselected, removing that entry is enough to restore it from its
      // selected parent, so nothing is added.
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      // If the path has no selection entry of its own, it is selected through a parent, so it has
      // to be excluded through deselectedPaths.
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      // This removes every explicit entry at or below the path. The decrement keeps the index on
      // the element that moved into the removed slot.
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              // Checking the next character after the path checking
              // to avoid same layer matching. E.g. 'C:\\Outlook' vs
              // 'C:\\Outlook98'. Otherwise, 'Outlook98' will also be
              // removed when 'Outlook' is desired to be removed
              // because "C:\\Outlook98".startsWith("C:\\Outlook") is
              // true.
              if (p1.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    else if (partial && selected) {
      try {
        SqlServerBackupManager smsm = new SqlServerBackupManager();
        // A path with no separator is the root node. It expands into one node per SQL Server
        // instance that the server reports.
        if (path.indexOf(File.separator) == -1) // instance
        {
          ArrayList<String> instanceList = (ArrayList<String>) smsm.listInstances(getUserName(), getPassword());
          for (String instanceName : instanceList) {
            String instanceNode = "Microsoft SQL Server" + File.separator + instanceName;
            index = indexOfPath(deselectedPaths, instanceNode);
            // A child that was explicitly deselected is restored by dropping that deselection, not
            // by adding a selection. This keeps the two lists from contradicting each other.
            if (index != -1) {
              deselectedPaths.remove(index);
            }
            else {
              selectedPaths.add(instanceNode);
            }
          }
        }
        else // starting with instance
        {
          // trim prefix and suffix separator
          String temp = StringUtil.trimPrefix(path, "Microsoft SQL Server" + File.separator);
          temp = StringUtil.trimSuffix(temp, File.separator);

          // An instance-level path is simply unselected and not expanded.
          if (temp.indexOf(File.separator) == -1) // instance
          {
            selectedPaths.remove(path);
            return;
          }
          for (Object item : smsm.listDatabases(getUserName(), getPassword(), temp)) {
            if (!(item instanceof SQLServerMgr$SQLDataBase)) {
              continue;
            }
            String dataBaseName = ((SQLServerMgr$SQLDataBase) item).getDataBaseName();

            // do not include tempdb
            if ("tempdb".equals(dataBaseName)) {
              continue;
            }

            String dataBaseNode = "Microsoft SQL Server" + File.separator + temp + File.separator + dataBaseName;

            index = indexOfPath(deselectedPaths, dataBaseNode);
            if (index != -1) {
              deselectedPaths.remove(index);
            }
            else {
              selectedPaths.add(dataBaseNode);
            }
          }

        }
        selectedPaths.remove(path); // Path is used to be pure
        // explicitly selected before; after
        // added the portions to
        // selectedPaths, then the pure
        // explicitly selected portion
        // should be removed
      } catch (Exception e) {
      }
      // If the path was selected in its own right, its entry is dropped. If it was only covered by
      // an ancestor, it is deselected instead. Either way, only the expanded children stay
      // selected.
      if (getCoveringSelection(path).length() == path.length()) {
        selectedPaths.remove(path);
      }
      else {
        deselectedPaths.add(path);
      }

    }
  }

  private final void updateExchangeServerSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              // Checking the next character after the path checking
              // to avoid same layer matching. E.g. 'C:\\Outlook' vs
              // 'C:\\Outlook98'. Otherwise, 'Outlook98' will also be
              // removed when 'Outlook' is desired to be removed
              // because "C:\\Outlook98".startsWith("C:\\Outlook") is
              // true.
              if (p1.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    else if (partial && selected) {
      try {
        // trim prefix and the prefix separator
        String temp = StringUtil.trimPrefix(path, "Microsoft Exchange Server");
        temp = StringUtil.trimPrefix(temp, File.separator);
        MSExchangeBackupManager mbm = MSExchangeBackupManager.getInstance(new MSExchangeBackupEvent());
        Collection<MSExchangeBackupManager$Node> vMailDBs = (Collection<MSExchangeBackupManager$Node>) mbm.list(temp);
        for (MSExchangeBackupManager$Node vMailDB : vMailDBs) {

          // Each mail database becomes its own node under the selected path.
          String newSqlServerNode = ("Microsoft Exchange Server" + File.separator + temp) + File.separator + vMailDB.getName();

          index = indexOfPath(deselectedPaths, newSqlServerNode);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(newSqlServerNode);
          }
        }

        if (getCoveringSelection(path).length() == path.length()) {
          selectedPaths.remove(path);
        }
        else {
          deselectedPaths.add(path);
        }
      } catch (Exception e) {
      }

    }
  }

  private final void updateDominoSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);
    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              if (p1.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    // add the added portion to the deselectedPaths or selectedPaths
    else if (partial && selected) {
      try {
        // trim prefix and the prefix separator
        String temp = StringUtil.trimPrefix(path, LotusDominoBackup.dataPath);
        temp = StringUtil.trimPrefix(temp, File.separator);
        LotusFile[] files = LotusBackupManager.getDominoManager(getDomainName(), context.getApplicationHome().getCanonicalPath()).listFiles(temp);
        // A null file list is treated as empty.
        for (int i = 0; files != null && i < files.length; i++) {
          String pathX = LotusDominoBackup.dataPath + File.separator + files[i].getRelativeFilePath();

          index = indexOfPath(deselectedPaths, pathX);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(pathX);
          }
        }

        if (getCoveringSelection(path).length() == path.length()) {
          selectedPaths.remove(path);
        }
        else {
          deselectedPaths.add(path);
        }

      } catch (Exception e) {
      }
    }
  }

  private final void updateNotesSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);
    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              if (p1.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    // add the added portion to the deselectedPaths or selectedPaths
    else if (partial && selected) {
      try {
        // trim prefix and the prefix separator
        String temp = StringUtil.trimPrefix(path, LotusNotesBackup.notesDataDir);
        temp = StringUtil.trimPrefix(temp, File.separator);
        LotusFile[] files = LotusBackupManager.getNotesManager(getDomainName(), context.getApplicationHome().getCanonicalPath()).listFiles(temp);
        for (int i = 0; files != null && i < files.length; i++) {
          String pathX = LotusNotesBackup.notesDataDir + File.separator + files[i].getRelativeFilePath();

          index = indexOfPath(deselectedPaths, pathX);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(pathX);
          }
        }

        if (getCoveringSelection(path).length() == path.length()) {
          selectedPaths.remove(path);
        }
        else {
          deselectedPaths.add(path);
        }

      } catch (Exception e) {
      }
    }
  }

  private final void updateMySqlSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              // Checking the next character after the path checking
              // to avoid same layer matching. E.g. 'C:\\Outlook' vs
              // 'C:\\Outlook98'. Otherwise, 'Outlook98' will also be
              // removed when 'Outlook' is desired to be removed
              // because "C:\\Outlook98".startsWith("C:\\Outlook") is
              // true.
              if (p1.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != File.separatorChar) {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    else if (partial && selected) {
      // Get Database List
      String userName = getUserName();
      String password = getPassword();
      String port = getDbUserName();
      // The storage path is the destination directory joined with the set id, for example
      // '<dest>/<setId>'.
      String storagePath = new File(new File(getDestinationDir()), getBackupSetId()).getAbsolutePath();
      try {
        JournalWriter jw = new JournalWriter(port, userName, password, storagePath, 0L, this, new BackupSetEvent());

        ArrayList dbnamelist = (ArrayList) jw.listDatabases();

        for (int i = 0; i < dbnamelist.size(); i++) {
          String json = (String) dbnamelist.get(i);

          String newSqlServerNode = "MySQL" + File.separator + json;

          index = indexOfPath(deselectedPaths, newSqlServerNode);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(newSqlServerNode);
          }
        }

        // Unlike most handlers, the node's own entry is removed without a covering-selection
        // check.
        selectedPaths.remove(path); // Path is used to be pure explicitly
        // selected before; after added the
        // portions to selectedPaths, then
        // the pure explicitly selected
        // portion should be removed

      } catch (Exception e) {
      }
    }
  }

  private final void updateOracleSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      // for Oracle, no deselect entry, clear all
      selectedPaths.clear();
      deselectedPaths.clear();
    }
    else if (partial && selected) {
      String userName = getUserName();
      String password = getPassword();
      String ipAddress = getHostAddress();
      // Here the database user field carries the database type passed to the Oracle backup.
      String dbType = getDbUser();
      String oracleInstance = getInstanceName();
      getTimeoutSeconds();
      String backupDataPath = new File(new File(getDestinationDir()), getBackupSetId()).getAbsolutePath();
      try {
        OracleDatabaseBackup sodb = new OracleDatabaseBackup(context, ipAddress, dbType, oracleInstance, userName, password, backupDataPath);
        ArrayList tsList = (ArrayList) sodb.getTablespaceNames();
        for (int i = 0; i < tsList.size(); i++) {
          String ts = (String) tsList.get(i);
          String newSqlServerNode = "Oracle Database Server" + File.separator + ts;

          index = indexOfPath(deselectedPaths, newSqlServerNode);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(newSqlServerNode);
          }
        }
        selectedPaths.remove(path); // Path is used to be pure explicitly
        // selected before; after added the
        // portions to selectedPaths, then
        // the pure explicitly selected
        // portion should be removed

      } catch (Exception e) {
      }

    }
  }

  private final void updateFileSelection(String path) {
    File f = new File(path);
    String p1;
    // The original spelling is kept for storage. The lowercased copy is only used to compare
    // against the deselected list on case-insensitive systems.
    String orgPath = path;
    int index;

    if (AppContext.caseInsensitivePaths) path = path.toLowerCase();

    boolean selected = isSelectedFile(f);
    boolean partial = isPartialFile(f);

    // pure cleared checkbox: click
    if (!partial && !selected) {
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p1 = (String) deselectedPaths.get(i);
        if (AppContext.caseInsensitivePaths) p1 = p1.toLowerCase();
        if (path.equals(p1)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(orgPath);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, orgPath);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(orgPath); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);

        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            File file1 = new File(p1);
            // An entry is removed when it is the path itself, lacks a parent on either side, or
            // has a different parent from the clicked path.
            if (f.equals(file1) || f.getParentFile() == null || file1.getParentFile() == null || !f.getParentFile().equals(file1.getParentFile())) {
              selectedPaths.remove(i);
              i--;
            }
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p1 = (String) deselectedPaths.get(i);

        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            File file1 = new File(p1);
            if (f.equals(file1) || f.getParentFile() == null || file1.getParentFile() == null || !f.getParentFile().equals(file1.getParentFile())) {
              deselectedPaths.remove(i);
              i--;
            }
          }
        }
      }
      // if any parent(possible more than one) of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedFile(f)) {
        deselectedPaths.add(orgPath);
      }
    }
    else if (partial && selected) {
      // The directory is expanded to its immediate children. A null listing, from a file or an
      // unreadable directory, adds nothing.
      File[] files = f.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {

        String pathX = files[i].getPath();

        index = indexOfPath(deselectedPaths, pathX);
        if (index != -1) {
          deselectedPaths.remove(index);
        }
        else {
          selectedPaths.add(pathX);
        }
      }

      if (getCoveringSelection(orgPath).length() == orgPath.length()) {
        selectedPaths.remove(orgPath); // Path is used to be pure
        // explicitly selected before; after
        // added the portions to
        // selectedPaths, then the pure
        // explicitly selected portion
        // should be removed
      }
      else {
        deselectedPaths.add(orgPath);
      }
    }
  }

  /**
   * Determine the Non-explicitly selected file/dir from the explicitly selected file/dirs. Return the explicitly selected path string if it is selected. If there is no corresponding covering selected path
   * , return an empty string.
   * 
   * @param path
   */
  private final String getCoveringSelection(String path) {

    char SEPARATOR_CHAR;

    // Exchange mail paths use '/' as separator
    if ("Microsoft Exchange Mail".equals(applicationType)) {
      SEPARATOR_CHAR = '/';
    }
    else {
      SEPARATOR_CHAR = File.separatorChar;
    }

    if (!isSelectedPath(path)) {
      return "";
    }

    // if selected, check if it has a minimum parent selection.
    String coveringSelectedPath = "";
    String p1;
    for (int i = 0; i < selectedPaths.size(); i++) {
      p1 = (String) selectedPaths.get(i);
      if (path.equals(p1)) {
        return p1;
      }
      else if (isParentPath(path, p1) && path.length() >= p1.length() && coveringSelectedPath.length() < p1.length()) {
        if ((path.length() == p1.length())) {
          coveringSelectedPath = p1;
        }
        else {
          // The next character must be a separator, so that 'a\b' does not count as covering
          // 'a\bc'.
          if (path.charAt(p1.length()) == SEPARATOR_CHAR) {
            coveringSelectedPath = p1;
          }
        }
      }
    }
    return coveringSelectedPath;
  }

  /**
   * The file named "running" inside the IPC folder.
   */
  public final File getRunningFile() {
    return new File(getIpcDir(), "running");
  }

  /**
   * The file named "stop" inside the IPC folder.
   */
  public final File getStopFile() {
    return new File(getIpcDir(), "stop");
  }

  /**
   * Per-set folder for run-control files: <userHome>/ipc/BackupSet/<setId>.
   */
  public final File getIpcDir() {
    File ipcRoot = context.getUserHome();
    File ipcDir = new File(ipcRoot, "ipc");
    File sbsDir = new File(ipcDir, "BackupSet");
    return new File(sbsDir, this.backupSetId);
  }

  public final String toString() {
    return name;
  }

  /**
   * Check wether one path is parent path of another.
   * 
   * @param path
   * @param parentPath
   * @return
   */
  private final boolean isParentPath(String path, String parentPath) {
    if (path == null || parentPath == null) {
      return false;
    }
    // A candidate parent longer than the path can never be a prefix of it, so this check also
    // keeps the character loop inside both arrays.
    if (parentPath.length() > path.length()) {
      return false;
    }
    char[] pathChars = path.toCharArray();
    char[] parentPathChars = parentPath.toCharArray();
    int checkLimit = path.length();
    if (parentPath.length() < checkLimit) {
      checkLimit = parentPath.length();
    }
    char c1, c2;
    // This first pass is a cheap prefix test. It alone would match 'C:\Outlook98' against
    // 'C:\Outlook', so isAncestor below confirms a real path boundary.
    for (int i = 0; i < checkLimit; i++) {
      c1 = pathChars[i];
      c2 = parentPathChars[i];
      if (c1 != c2) {

        // Outside Windows any differing character ends the match, so comparison there is
        // case-sensitive.
        if (!AppConfig.isWindows) {
          return false;
        }

        // check if they are the same case-insensitively in windows.
        if ((c1 + 32 != c2 || c1 < 65 || c1 > 90 || c2 < 97 || c2 > 122) && (c2 + 32 != c1 || c2 < 65 || c2 > 90 || c1 < 97 || c1 > 122)) {
          return false;
        }
      }
    }
    // if any 'parent' is not a real parent, then it's not a parent.
    if (isAncestor(path, parentPath)) {
      return true;
    }

    return false;
  }

  /**
   * Check whether checkPath equals fullPath or is one of its ancestors.
   * 
   * @param fullPath
   * @param checkPath
   * @return
   */
  public final boolean isAncestor(String fullPath, String checkPath) {
    // Identical strings count as an ancestor, so a path is treated as its own parent by
    // isParentPath.
    if (fullPath.equals(checkPath)) {
      return true;
    }
    File f1 = (new File(fullPath)).getParentFile();
    File f2 = new File(checkPath);
    while (f1 != null) {
      if (f1.equals(f2)) {
        return true;
      }
      f1 = f1.getParentFile();
    }
    return false;
  }

  public final File getChecksumTempFile(String destSubPath) {
    String TEMP_FILE = "obm-chksum.tmp";

    String targetDir = getDestinationDir();
    File destDir = new File(targetDir);
    // Both temp files live in the '<setId>.delta' folder under the destination. The argument is
    // not used in building the path.
    File file = new File(destDir, backupSetId + ".delta" + File.separator + "obm-chksum.tmp");

    return file;

  }

  public final File getDeltaTempFile(String destSubPath) {
    String TEMP_FILE = "obm-delta.tmp";

    String targetDir = getDestinationDir();
    File destDir = new File(targetDir);
    // This uses the same '.delta' folder as the checksum temp file.
    File file = new File(destDir, backupSetId + ".delta" + File.separator + "obm-delta.tmp");

    return file;

  }

  public final void clearSelections() {
    selectedPaths.clear();
    deselectedPaths.clear();
  }

  // Setter and Getter methods for scheduling information
  public final void setScheduleInfo(WeekdayRule scheduleInfo) {
    this.scheduleInfo = scheduleInfo;
  }

  public final void setCalendarSettings(WeeklySchedule calendarSettings) {
    this.calendarSettings = calendarSettings;
  }

  /**
   * Retrieve schedule information for the Backup Set
   * 
   * @return weekday schedule information
   */
  public final WeekdayRule getScheduleInfo() {
    return scheduleInfo;
  }

  public final WeeklySchedule getCalendarSettings() {
    return calendarSettings;
  }

  /**
   * @return the date code, "D" when none is set
   */
  public final String getDateCode() {
    // A null or empty date code is reported as "D".
    if (dateCode == null || "".equals(dateCode)) {
      return "D";
    }
    return dateCode;
  }

  public final void setDateCode(String dateCode) {
    this.dateCode = dateCode;
  }

  /**
   * Schedule name
   */
  public final String getScheduleName() {
    try {
      String weekdayName = getWeekdayName();
      String dayOfMonthName = getDayOfMonthName();

      if ("".equals(weekdayName)) {
        if ("".equals(dayOfMonthName)) {
          return getDateCode();
        }
        else {
          return dayOfMonthName;
        }
      }
      else {
        if ("".equals(dayOfMonthName)) {
          return weekdayName;
        }
        else {
          return dayOfMonthName;
        }
      }
    } catch (Exception e) {
      return getDateCode();
    }
  }

  /**
   * Return the schedule mark for today's day of month
   */
  private final String getDayOfMonthName() {
    Calendar longCal = Calendar.getInstance();
    int dayOfMonth = longCal.get(Calendar.DAY_OF_MONTH);
    return getScheduleInfo().getDayMark(dayOfMonth);
  }

  /**
   * Return the schedule value for today's day of week
   */
  private final String getWeekdayName() {
    Calendar longCal = Calendar.getInstance();
    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, while the schedule array is indexed from 0
    // to 6.
    int dayOfWeek = longCal.get(Calendar.DAY_OF_WEEK);
    // add -1 for array position
    return getCalendarSettings().getValue(dayOfWeek - 1);
  }

  private final void updateExchangeMailSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);

    String p1;
    String p2;
    int index;

    // pure cleared checkbox: click
    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index); // Path is pure explicitly selected;
        // directly remove from pure
        // explicitly selected holder
      }
      else {
        deselectedPaths.add(path); // Path is used to be partially
        // selected before; add the added portion
        // to the deselectedPaths
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              // Checking the next character after the path checking
              // to avoid same layer matching. E.g. 'C:\\Outlook' vs
              // 'C:\\Outlook98'. Otherwise, 'Outlook98' will also be
              // removed when 'Outlook' is desired to be removed
              // because "C:\\Outlook98".startsWith("C:\\Outlook") is
              // true.
              if (p1.charAt(path.length()) != '/') {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != '/') {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    else if (partial && selected) {
      try {
        Iterator it = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent()).list(path).iterator();
        while (it.hasNext()) {
          ExMessageNodes$Node node = (ExMessageNodes$Node) it.next();
          String pathX = node.getPath();

          index = indexOfPath(deselectedPaths, pathX);
          if (index != -1) {
            deselectedPaths.remove(index); // Removing the corresponding
            // explicitly deselected holder
          }
          else {
            selectedPaths.add(pathX); // Adding it into canonical selected
            // holder
          }
        }

        if (getCoveringSelection(path).length() == path.length()) {
          selectedPaths.remove(path); // Path is used to be pure
          // explicitly selected before; after
          // added the portions to
          // selectedPaths, then the pure
          // explicitly selected portion
          // should be removed
        }
        else {
          deselectedPaths.add(path);
        }
      } catch (Exception e) {
      }

    }
  }

  public final ArrayList listMailboxes() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary {
    ArrayList selected = new ArrayList();

    // Other application types get an empty list without the Exchange manager being touched.
    if (!this.applicationType.equals("Microsoft Exchange Mail")) {
      return selected;
    }

    MSExchangeMessageBackupManager mgr = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent());
    boolean found = false;

    String rootPath = "";
    String mbxPath = "";
    // Descends through directory nodes, each time listing the last directory seen, until a node of
    // type "MBX" marks the mailbox root.
    do {
      String previousPath = rootPath;
      // walk down the directory nodes until the mailbox root is found
      for (Iterator i = mgr.list(rootPath).iterator(); i.hasNext(); ) {
        ExMessageNodes$Node node = (ExMessageNodes$Node) i.next();

        if (!node.isDir()) {
          continue;
        }
        mbxPath = node.getPath();

        if (node.getType().equals("MBX")) {
          found = true;
          break;
        }
        // record down the previous path
        rootPath = node.getPath();
      }
      // no deeper directory to descend into, so there is no mailbox root
      if (!found && rootPath.equals(previousPath)) {
        return selected;
      }
    } while (found == false);

    Iterator it = mgr.list(mbxPath).iterator();
    while (it.hasNext()) {
      ExMessageNodes$Node node = (ExMessageNodes$Node) it.next();
      String pathX = node.getPath();

      boolean isSelected = isSelectedPath(pathX);
      boolean partial = isPartialPath(pathX);
      // Only mailboxes that are fully or partly selected are returned.
      if (!(isSelected || partial)) {
        continue;
      }
      selected.add(pathX);
    }

    return selected;
  }

  /**
   * This is the same as updateExchangeMailSelection but using a different method to get the emails
   */
  private final void updateMapiSelection(String path) {
    boolean selected = isSelectedPath(path);
    boolean partial = isPartialPath(path);
    String p1;
    String p2;
    int index;

    if (!partial && !selected) {
      index = 0;
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (path.equals(p2)) {
          deselectedPaths.remove(i);
          return;
        }
      }
      selectedPaths.add(path);

    }
    else if (!partial && selected) {
      index = indexOfPath(selectedPaths, path);
      if (index != -1) {
        selectedPaths.remove(index);
      }
      else {
        deselectedPaths.add(path);
      }

    }
    else if (partial && !selected) {
      for (int i = 0; i < selectedPaths.size(); i++) {
        p1 = (String) selectedPaths.get(i);
        if (isParentPath(p1, path)) {
          if (p1.length() >= path.length()) {
            if (p1.length() > path.length()) {
              if (p1.charAt(path.length()) != '\\') {
                continue;
              }
            }
            selectedPaths.remove(i);
            i--;
          }
        }
      }
      for (int i = 0; i < deselectedPaths.size(); i++) {
        p2 = (String) deselectedPaths.get(i);
        if (isParentPath(p2, path)) {
          if (p2.length() >= path.length()) {
            if (p2.length() > path.length()) {
              if (p2.charAt(path.length()) != '\\') {
                continue;
              }
            }
            deselectedPaths.remove(i);
            i--;
          }
        }
      }
      // if the any parent of the deselected file is
      // selected, then add itself into deselectedPaths
      if (isSelectedPath(path)) {
        deselectedPaths.add(path);
      }
    }
    else if (partial && selected) {
      MAPIExMessageBackupManager mgr = null;
      try {
        String mailbox = path;
        mgr = MAPIManagerFactory.getManager();
        MAPINodes mllist = new MAPINodes();
        mllist = mgr.list(mailbox);

        Iterator it = mllist.iterator();

        while (it.hasNext()) {
          MAPINodes$MAPINode n = (MAPINodes$MAPINode) it.next();
          String pathX = n.getPath();
          index = indexOfPath(deselectedPaths, pathX);
          if (index != -1) {
            deselectedPaths.remove(index);
          }
          else {
            selectedPaths.add(pathX);
          }
        }

        if (getCoveringSelection(path).length() == path.length()) {
          selectedPaths.remove(path);
        }
        else {
          deselectedPaths.add(path);
        }

      } catch (MSExMessageExpt e) {
        Logger.debug("Request Generator", "Restart MAPI Session");
        try {
          if (mapiRetries < 3) {
            mgr.refreshSession();
            mapiRetries++;
            updateMapiSelection(path);
          }
        } catch (Exception f) {
        }
        return;
      } catch (Exception e) {
      } finally {
        mgr = null;
      }

    }
  }

  public final ArrayList listMapiUsers() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary {
    MAPINodes$MAPINode n = null;

    try {
      ArrayList selected = new ArrayList();

      // Other application types get an empty list without the MAPI manager being touched.
      if (!this.applicationType.equals("Microsoft Exchange Mail (MAPI)")) {
        return selected;
      }

      MAPIExMessageBackupManager mgr = MAPIManagerFactory.getManager();
      MAPINodes nodes = mgr.getAllUsers();

      for (Iterator i = nodes.iterator(); i.hasNext(); ) {
        n = (MAPINodes$MAPINode) i.next();
        String path = n.getPath();
        boolean isSelected = isSelectedPath(path);
        boolean partial = isPartialPath(path);
        if (!(isSelected || partial)) {
          continue;
        }
        selected.add(n);
      }

      return selected;
    } finally {
      n = null;
    }
  }

  public final int getFailCount() {
    return failCount;
  }

  public final void setFailCount(int failCount) {
    this.failCount = failCount;
  }

  public final long getBytesTransferred() {
    return bytesTransferred;
  }

  public final void setBytesTransferred(long bytesTransferred) {
    this.bytesTransferred = bytesTransferred;
  }

  public final long getBytesSkipped() {
    return bytesSkipped;
  }

  public final void setBytesSkipped(long bytesSkipped) {
    this.bytesSkipped = bytesSkipped;
  }

  public final long getElapsedMs() {
    return elapsedMs;
  }

  public final void setElapsedMs(long elapsedMs) {
    this.elapsedMs = elapsedMs;
  }

  public final int getAttemptCount() {
    return attemptCount;
  }

  public final void setAttemptCount(int attemptCount) {
    this.attemptCount = attemptCount;
  }

  public final long getLastActive() {
    return lastActive;
  }

  public final void setLastActive(long lastActive) {
    this.lastActive = lastActive;
  }

  /**
   * Set a backup set to be local host or not
   * 
   * @param localHost
   */
  public final void setLocalHost(boolean localHost) {
    // The hostname is what Profile.sys keeps, and the constructor works the flag out from it.
    if (localHost != this.localHost) {
      this.hostname = localHost ? AppConfig.getHostName() : "";
    }
    this.localHost = localHost;
  }

  /**
   * Retrieves the backup set is localhost or not
   * 
   * @return
   */
  public final boolean isLocalHost() {
    return localHost;
  }

  /**
   * Gets host name of the backup set
   * 
   * @return String
   */
  public final String getHostname() {
    return hostname;
  }

  /**
   * On Windows, entries are compared ignoring case. Elsewhere, the standard equals-based indexOf
   * is used.
   */
  public final int indexOfPath(ArrayList al, Object str) {
    if (AppConfig.isWindows) {
      if (str == null) {
        for (int i = 0; i < al.size(); i++) {
          if (al.get(i) == null) {
            return i;
          }
        }
      }
      else {
        for (int i = 0; i < al.size(); i++) {
          if (((String) str).equalsIgnoreCase((String) al.get(i))) {
            return i;
          }
        }
      }
      return -1;
    }
    else {
      return al.indexOf(str);
    }
  }

  /**
   * 
   * @return java.io.File
   */
  public final File getBackupSetDir() {
    // use the destination dir when its mount point is available
    File destDir = new File(getDestinationDir());
    // The destination is only used for set files when its root can be reached. Otherwise the
    // per-user IPC folder is used.
    if (isRootAvailable(destDir.getAbsolutePath())) {
      File ipcRoot = destDir;
      File ipcFile = new File(ipcRoot, "ipc");
      File setFile = new File(ipcFile, "BackupSet");
      return new File(setFile, backupSetId);
    }
    else {
      return getIpcDir();
    }
  }

  /**
   * check whether folder is writable or not,
   * 
   * @param dir
   * @return
   */
  public final boolean isWritable(File dir) {
    // Probes the folder by creating it if needed, writing one byte to Test.tmp, and deleting it.
    // Any IOException means the folder is not writable.
    File f = new File(dir, "Test.tmp");
    try {
      dir.mkdirs();
      OutputStream fos = new FileOutputStream(f);
      try {
        fos.write(1);
      } finally {
        fos.close();
        f.delete();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 
   * @param path
   * @return
   */
  public final boolean isRootAvailable(String path) {
    // Paths starting with '/' are always treated as reachable.
    if (path.startsWith("/")) {
      return true;
    }
    else {
      String[] strs = StringUtil.splitString(path, File.separator);
      if (path.startsWith("\\\\")) {
        // For UNC paths, the third and fourth split parts are joined into a server and share root,
        // and that root must exist.
        File f = new File("\\\\" + strs[2] + File.separator + strs[3]);
        return f.exists();
      }
      else {
        File f = new File(strs[0]);
        return f.exists();
      }
    }
  }

  /**
   * @param origPath
   * @return boolean
   */
  public final boolean isIncluded(String origPath) {
    String path = origPath;
    // The SystemState.bkf entry follows the include-all flag for System State and Exchange Server
    // sets, not the selection lists.
    if (path.equals("SystemState.bkf") && ("System State".equals(getApplicationType()) || "Microsoft Exchange Server".equals(getApplicationType()))) {
      return includeAll;
    }

    // Partly selected directories count as included, so the walk still enters them to reach
    // selected entries below.
    return isPartialPath(path) || isSelectedPath(path);
  }

  /**
   * 
   * @return
   */
  public final File getConfigLocalCopyDir() {

    File configSourceDir = context.getUserHome();
    File localFile = new File(configSourceDir, "config");
    // Path: <userHome>/config/LocalCopy/BackupSet/<setId>.
    File fullLocalFile = new File(localFile, "LocalCopy" + File.separator + "BackupSet" + File.separator + backupSetId);

    return fullLocalFile;
  }

  /**
   * 
   * @return
   */
  public final File getTmpLocalCopyDir() {

    File configSourceDir = context.getUserHome();
    String targetPath = "LocalCopy" + File.separator + "BackupSet" + File.separator + backupSetId;

    // Path: <userHome>/tmp/LocalCopy/BackupSet/<setId>.
    File localFile = new File(configSourceDir, "tmp" + File.separator + targetPath);

    return localFile;
  }

  public final boolean isAvailable() {
    return available;
  }

  public final void setAvailable(boolean available) {
    this.available = available;
  }

  // The names callers give the members above.

  public final String getId() {
    return backupSetId;
  }

  public final File getRunFile() {
    return getRunningFile();
  }

  public final File getUpdateFile() {
    return getRunningFile();
  }

  public final File getInterruptFile() {
    return getStopFile();
  }

  // The temporary folder of a database set is its destination.
  public final File getTempDir() {
    return new File(getDestinationDir());
  }

  // Set next to the offline backup reminder: the set runs when the user logs out.
  public final boolean isRunOnLogout() {
    return scanning;
  }

  // What the new-set dialogs of the other types set where the Oracle one sets available.
  public final void setEnd(boolean available) {
    setAvailable(available);
  }

  public final void setEndFlag(boolean available) {
    setAvailable(available);
  }

  public final void setCompress(boolean available) {
    setAvailable(available);
  }

  public final void setDefaultFlag(boolean available) {
    setAvailable(available);
  }

  public final void setNotifyEnabled(boolean available) {
    setAvailable(available);
  }

  // The System State dialog's: a System State set backs up all of it.
  public final void setAutoStart(boolean includeAll) {
    setIncludeAll(includeAll);
  }

  // The file tree's System State node: a set of files that also backs up the System State.
  public final boolean isSystemStateSelected() {
    return isIncludeAll();
  }

  public final void setSystemStateSelected(boolean includeAll) {
    setIncludeAll(includeAll);
  }

  public final boolean containsPath(String path) {
    return indexOfPath(getSelectedPaths(), path) != -1;
  }

  public final boolean containsParentPath(String path) {
    for (int i = 0; i < getSelectedPaths().size(); i++) {
      if (isParentPath(path, (String) selectedPaths.get(i))) {
        return true;
      }
    }
    return false;
  }

}
