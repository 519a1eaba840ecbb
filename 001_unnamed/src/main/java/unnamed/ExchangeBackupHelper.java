/*
 * Runs Exchange database and log backups through an MSExchangeBackupManager and gives helper
 * classes static access to its private state. The constructor attaches the event listener to the
 * backup event, creates the manager from that event, reads the licence flag and stores the
 * Exchange 2007 check in a static field. Each backup call hands the manager a BackupOptionAdapter
 * built around this helper. It attaches the log listener to the backup-set event only for the
 * length of that call. Destination paths are built under rootPath from escaped names plus a
 * tracker suffix, and cleanFolders prunes old files two directory levels below that root. Without
 * a licence, path building is refused once more than two paths have been requested.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent$Listener;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt$ExchangeFailLoadNativeDll;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

public class ExchangeBackupHelper
{
   /**
    * Shared message resources, used to format the licence warnings.
    */
   private static final ObcRes resources = AppContext.getResources();
   /**
    * Registered on backupEvent in the constructor before the manager is created from that event.
    */
   private MSExchangeBackupEvent$Listener eventListener = new ExchangeEventListener(this);
   /**
    * Attached to setEvent only while backupDatabase or backupLog is running.
    */
   private BackupSetListener2 logListener = new ExchangeBackupSetListener(this);
   private MSExchangeBackupEvent backupEvent = new MSExchangeBackupEvent();
   /**
    * Cleared at the start of each backup and changed afterwards only through setRunning.
    */
   private boolean running = false;
   /**
    * Produces the suffix appended to every destination path, given timeLimit.
    */
   private BackupFileTracker suffixGenerator = new BackupFileTracker();
   /**
    * Counts path requests over the helper's lifetime and is never reset, so database and log paths
    * share one limit. The first and second requests give 1 and 2 and are allowed, and the third
    * gives 3 and is refused when unlicensed.
    */
   private int callCount = 0;
   private boolean licensed;
   private String rootPath;
   private BackupSet pathChecker;
   /**
    * Passed to the suffix generator, and used by cleanFolders when it is called with 0.
    */
   protected long timeLimit;
   private BackupSetEvent setEvent;
   private MSExchangeBackupManager backupManager;
   /**
    * Static, so each new helper overwrites it and it reflects the most recently constructed one.
    */
   public static boolean isExchange2007 = false;

   public ExchangeBackupHelper(String rootPath, long timeLimit,
                               BackupSet pathChecker, BackupSetEvent setEvent,
                               AppContext context)
   throws MSExchangeExpt
   {
      this.rootPath = rootPath;
      this.timeLimit = timeLimit;
      this.pathChecker = pathChecker;
      this.setEvent = setEvent;
      this.backupEvent.addListener(eventListener);
      // Throws MSExchangeExpt with a localized message when the native library cannot load; the
      // fields set above are already assigned by then.
      this.backupManager = createBackupManager(backupEvent);
      this.licensed = context.getUserProfile().hasExchangeLicense();
      isExchange2007 = this.backupManager.isExchange2007();
   }

   /**
    * Converts a native-library load failure into an MSExchangeExpt carrying the EXCHANGE_COPY_DLL
    * message. Other exceptions from getInstance pass through unchanged.
    */
   public static final MSExchangeBackupManager createBackupManager(MSExchangeBackupEvent e) throws MSExchangeExpt
   {
      MSExchangeBackupManager m = null;

      try { m = MSExchangeBackupManager.getInstance(e); } catch (MSExchangeExpt$ExchangeFailLoadNativeDll x) { throw new MSExchangeExpt(AppContext.getResources().getMessage("EXCHANGE_COPY_DLL"));}

      return m;
   }

   /**
    * Synchronized together with backupLog, so one helper never runs two backups at once; running
    * is cleared first so a previous run's flag does not carry over.
    */
   public synchronized final void backupDatabase()
   {
      String status = "";
      this.running = false;

      // Added here and removed in finally, so the listener hears backup-set events only during
      // this run, even if the manager throws.
      setEvent.addListener(logListener);

      try
      {
         BackupOptionAdapter messenger = new BackupOptionAdapter(this);
         backupManager.backupDatabase(messenger);
      }
      finally
      {
         setEvent.removeListener(logListener);
      }
   }

   /**
    * Same sequence as backupDatabase, but it asks the manager for a log backup.
    */
   public synchronized final void backupLog()
   {
      String status = "";
      this.running = false;

      setEvent.addListener(logListener);

      try
      {
         BackupOptionAdapter messenger = new BackupOptionAdapter(this);
         backupManager.backupLog(messenger);
      }
      finally
      {
         setEvent.removeListener(logListener);
      }
   }

   /**
    * Treats the first level under rootPath as servers and the second as storage groups, and
    * deletes old files inside each storage group. Plain files at either level are skipped, and a
    * time of 0 means timeLimit.
    */
   public final void cleanFolders(long time)
   {
      if (time == 0L)
      {
         time = this.timeLimit;
      }

      File root = new File(rootPath);
      // listFiles returns null when the directory is missing or unreadable; the loop conditions
      // treat that as empty.
      File[] servers = root.listFiles();

      for (int i = 0; (servers != null) && (i < servers.length); i++)
      {
         File server = servers[i];

         if (server.isDirectory())
         {
            File[] storageGroups = server.listFiles();

            for (int j = 0; (storageGroups != null) && (j < storageGroups.length); j++)
            {
               File storageGroup = storageGroups[j];

               if (storageGroup.isDirectory())
               {
                  FileUtil.deleteOldFiles(storageGroup, time, true);
               }
            }
         }
      }
   }

   /**
    * The name is placed under the "Microsoft Exchange Server" folder and counts as selected when
    * either containsPath or containsParentPath matches.
    */
   private final boolean pathExists(String pathName)
   {
      pathName = "Microsoft Exchange Server" + File.separator + pathName;

      return pathChecker.containsPath(pathName) || pathChecker.containsParentPath(pathName);
   }

   /**
    * Null or empty parts are skipped: pathType "X", storage "SG1", database "" and middleStorage
    * "DB1" give Microsoft Exchange Server/X/SG1/DB1 with / as separator.
    */
   private final boolean dataPathExists(String pathType, String storage, String database, String middleStorage)
   {
      String pathName = "Microsoft Exchange Server" + File.separator + pathType;

      if ((storage != null) && !"".equals(storage))
      {
         pathName = pathName + File.separator + storage;
      }

      if ((database != null) && !"".equals(database))
      {
         pathName = pathName + File.separator + database;
      }

      if ((middleStorage != null) && !"".equals(middleStorage))
      {
         pathName = pathName + File.separator + middleStorage;
      }

      return pathChecker.containsPath(pathName) || pathChecker.containsParentPath(pathName);
   }

   private final boolean isBackupRunning()
   {
      return running;
   }

   /**
    * callCount rises before the licence check, so refused requests also count. When refused, a
    * warning goes to both the local and server logs and the empty string is returned instead of a
    * path.
    */
   private final String getDatabasePath(String server, String admingroup, String storageType, String storage, String database, String middleStorage)
   {
      this.callCount ++;

      if(isLicenseExceeded())
      {
         // 2 is the same number of requests that isLicenseExceeded allows.
         String path = resources.formatMessage("BS_MSEXCHANGE_NOT_ENABLED_DB", new Integer(2), server, admingroup, storageType, storage);

         setEvent.fireLogWarnEvent(path);
         setEvent.fireLogServerWarnEvent(path);
         return "";
      }

      // Every name but middleStorage goes through escapePath, so characters outside the safe set
      // cannot create extra directory levels.
      String path = rootPath + File.separator + escapePath(server) + File.separator + escapePath(admingroup) + File.separator + escapePath(storageType) + File.separator + escapePath(storage) + File.separator + middleStorage;
      String suffix = suffixGenerator.createSuffix(this.timeLimit);

      return path + suffix;
   }

   /**
    * Same licence handling and counter as getDatabasePath, with one fewer level and storage
    * appended as given.
    */
   private final String getLogPath(String server, String admingroup, String storageType, String storage)
   {
      this.callCount ++;

      if(isLicenseExceeded())
      {
         String path = resources.formatMessage("BS_MSEXCHANGE_NOT_ENABLED_LOG", new Integer(2), server, admingroup, storageType, storage);

         setEvent.fireLogWarnEvent(path);
         setEvent.fireLogServerWarnEvent(path);
         return "";
      }

      String path = rootPath + File.separator + escapePath(server) + File.separator + escapePath(admingroup) + File.separator + escapePath(storageType) + File.separator + storage;
      String suffix = suffixGenerator.createSuffix(this.timeLimit);

      return path + suffix;
   }

   // Keeps safe characters and writes every other one as %uXXXX
   private final String escapePath(String path)
   {
      // Null and empty input is returned unchanged.
      if ((path == null) || "".equals(path)) return path;

      // The capacity is only a first size; each escaped character adds six characters and the
      // buffer grows as needed.
      StringBuffer encodedPath = new StringBuffer(path.length() * 2);

      for(int i = 0; i < path.length(); i++)
      {
         char c = path.charAt(i);

         if(('a' <= c && c <= 'z') ||
            ('A' <= c && c <= 'Z') ||
            ('0' <= c && c <= '9') ||
            (c == '{') ||
            (c == '}') ||
            (c == '(') ||
            (c == ')') ||
            (c == '-') ||
            (c == '_') ||
            (c == ',') ||
            (c == '.') ||
            (c == ' '))
         {
            encodedPath.append(c);
         }
         else
         {
            // Pads the lowercase hex code to four digits: ':' (0x3a) becomes %u003a. '%' itself
            // becomes %u0025, so a literal %u in the input cannot be mistaken for an escape.
            if(c < 0x0010)
            {
               encodedPath.append("%u000");
            }
            else if(c < 0x0100)
            {
               encodedPath.append("%u00");
            }
            else if(c < 0x1000)
            {
               encodedPath.append("%u0");
            }
            else
            {
               encodedPath.append("%u");
            }

            encodedPath.append(Integer.toHexString(c));
         }
      }

      return encodedPath.toString();
   }

   // Without a licence, true once more than two items have been requested
   public final boolean isLicenseExceeded()
   {
      // With a licence the limit never applies, whatever callCount has reached.
      return licensed ? false : (callCount > 2);
   }

   // Accessors used by the listener and callback classes

   static final BackupSetEvent getSetEvent(ExchangeBackupHelper helper)
   {
      return helper.setEvent;
   }

   /**
    * Returns the value it was given, so a caller can set and test the flag in one expression.
    */
   static final boolean setRunning(ExchangeBackupHelper helper, boolean running)
   {
      helper.running = running;
      return running;
   }

   static final boolean checkPath(ExchangeBackupHelper helper, String pathName)
   {
      return helper.pathExists(pathName);
   }

   static final boolean checkDataPath(ExchangeBackupHelper helper, String pathType, String storage, String database, String middleStorage)
   {
      return helper.dataPathExists(pathType, storage, database, middleStorage);
   }

   static final boolean isRunning(ExchangeBackupHelper helper)
   {
      return helper.isBackupRunning();
   }

   static final String buildDatabasePath(ExchangeBackupHelper helper, String server, String admingroup, String storageType, String storage, String database, String middleStorage)
   {
      return helper.getDatabasePath(server, admingroup, storageType, storage, database, middleStorage);
   }

   static final String buildLogPath(ExchangeBackupHelper helper, String server, String admingroup, String storageType, String storage)
   {
      return helper.getLogPath(server, admingroup, storageType, storage);
   }
}
