/*
 * Backs up an Oracle database that runs in archive-log mode into a local directory tree under
 * baseDir, using the one JDBC connection opened in the constructor. initialize installs a Java
 * source and a PL/SQL package on the server, which give file checks, copies, deletes, OS lookup
 * and BFILE access. The backup steps call them, so initialize must run before any step, and
 * cleanup later drops them together with the BFILE directory object. Each database file is copied
 * by a local copier thread when the database host is this machine, or otherwise streamed through a
 * BFILE into the mirror path that toLocalPath builds. The aborted flag is checked between steps
 * and inside copy loops, and every step reports its progress as events on eventSource.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BFILE;

public class OracleDbBackupEngine
{
  /**
   * Passed to FileUtil.copyFile when the extra control file copies are filled from the first local
   * copy; what it changes is up to FileUtil.
   */
  private          static final boolean keepExisting     = AppConfig.KEEP_EXISTING;
  /**
   * One message bundle shared by all engines and also handed out through getRes; every user-facing
   * log text is looked up here by key.
   */
  private          static final ObcRes res               = AppContext.getRes();

  /**
   * Built around this engine, but only registered on an event source by attachEvents and removed
   * again by detachListener.
   */
  private BackupSetListener2 listener                    = new ProcessStopListener(this);

  /**
   * Opened in the private constructor; every query, DDL statement and stored call in this class
   * goes through it, and close2 closes it.
   */
  private Connection         conn                        = null;
  /**
   * Once true, each step that checks it throws StopByUserException, and the copy paths delete
   * their partial output file instead of finishing.
   */
  private boolean            aborted                     = false;
  /**
   * Stays empty until the public constructor's body runs, which is after the delegated constructor
   * has connected and checked the database. Used to build the init<SID>.ora name and to fill the
   * SID placeholders in the spfile path.
   */
  private String             oracleSid                   = "";
  /**
   * Only read by isLocalHost to pick between a local file copy and a transfer through the
   * database.
   */
  private String             host                        = "";
  /**
   * Root of every local copy: toLocalPath resolves server paths under it, and the temp file script
   * is written directly into it.
   */
  private String             baseDir                     = "";
  /**
   * Server directory that the BFILEDIR object currently points to. transferBFile recreates the
   * object only when a new source directory differs from this, and dropBfileDirectory resets it to
   * empty so that the next transfer recreates it.
   */
  private String             bfileDirectory              = "";
  /**
   * Database SYSDATE in milliseconds, read once at construction; removeArchiveLogs measures its
   * retention window back from this value instead of from the client clock.
   */
  private long               dbStartTime                 = 0;
  /**
   * Server JVM os.name, filled by initialize. Before that it is empty, so backupDatafiles takes
   * the non-Windows branch for remote files.
   */
  private String             osName                      = "";
  /**
   * Placeholder that receives events until attachEvents replaces it with the caller's source.
   */
  private BackupSetEvent     eventSource                 = new BackupSetEvent();

  /**
   * Replaced by a new copier thread on each copyDbFile call; getCopyThread exposes the current one
   * to the helper classes.
   */
  private Thread       copyThread    = new Thread();
  /**
   * Set only through setCopyProcess; copyDbFile locks on it after an abort while it deletes the
   * partial file.
   */
  private Process      copyProcess   = null;
  /**
   * Supplies the config file that stores the name of the last archived log that was backed up.
   */
  private AppContext context       = null;

  public final String getBaseDir()
  {
    return this.baseDir;
  }

  public OracleDbBackupEngine(AppContext ctx, String host, String port, String sid, String user, String pwd, String baseDir)
      throws SQLException
  {
    this(ctx, "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid, user, pwd, baseDir);
    this.host                  = host;
    this.oracleSid             = sid;
  }

  /**
   * Connects, then refuses databases that are not in ARCHIVELOG mode, then records the database
   * clock. Any failure while loading the driver or connecting, bad credentials included, comes out
   * as DriverNotFoundException carrying the URL, user and cause message.
   */
  private OracleDbBackupEngine(AppContext ctx, String sConnStr, String username, String password, String baseDir)
      throws SQLException
  {
    context    = ctx;
    try
    {
      // Loads the driver class so DriverManager can find a driver for the jdbc:oracle:thin URL.
      Class.forName("oracle.jdbc.driver.OracleDriver");
      Properties connInfo = new Properties();
      connInfo.put("user", username);
      connInfo.put("password", password);
      conn = DriverManager.getConnection(sConnStr, connInfo);
    }
    catch(Exception e)
    {
      // The message includes the connection string and user name, so the failure can be traced to
      // a host, port, SID or account.
      String sMsg = res.getMessage("ORA_NOT_FOUND", sConnStr, username, e.getMessage());
      throw new DriverNotFoundException(sMsg);
    }

    // Assigned only after the connection succeeded.
    this.baseDir = baseDir;

    // check archive log mode
    // can throw ArchiveModeException
    checkArchiveLogMode();

    // Read once here, so every later removeArchiveLogs call in this engine's life uses the same
    // reference time.
    dbStartTime = getOracleSysdate();
  }

  /**
   * Attach event source
   */
  protected final void attachEvents(BackupSetEvent eventSource)
  {
    this.eventSource = eventSource;
    this.eventSource.addListener(listener);
  }

  protected final void detachListener()
  {
    eventSource.removeListener(listener);
  }

  /**
   * Order matters: the package body's call specs bind to methods of the Java source, so the source
   * must compile first, and queryOsName calls a package function, so it must run last.
   */
  public final void initialize()
      throws SQLException
  {
    String sMsg = res.getMessage("ORA_INIT_MODULE");
    eventSource.fireLogInfoEvent(sMsg);
    createJavaSource();
    createPackage();
    osName = queryOsName();
  }

  /**
   * Each drop ignores its own SQLException, so cleanup runs to the end even if initialize never
   * ran or ran only partly.
   */
  public final void cleanup()
  {
    dropJavaSource();
    dropPackage();
    dropBfileDirectory();
  }

  /**
   * Closing happens only while the connection is still open, so repeated calls have no effect.
   */
  public final void close2()
    throws SQLException
  {
    if(conn != null && conn.isClosed() == false) conn.close();
  }

  /**
   * Closes the connection when the engine is garbage collected, after the superclass finalizer has
   * run.
   */
  protected final void finalize()
    throws Throwable
  {
    super.finalize();
    close2();
  }

  /**
   * Forces a log switch, lists the archived logs completed since the last one recorded in the
   * config file, and copies each one that has no local copy yet. The file name of the last log
   * copied in this run is then saved back to the config file for the next run.
   */
  public final void backupArchivedLogs()
      throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();

    PropertyConfigFile cfg = this.context.getConfigFile();
    // Null on a first run, in which case getArchivedLogsSince returns every archived log that
    // still exists on the server.
    String sCfgLastLogName         = cfg.getLastOraArchivedLogName();
    String sLastLogName            = sCfgLastLogName;

    // archive current log
    archiveCurrentLog();

    // get archived logs
    ArrayList aLogs                = getArchivedLogsSince(sCfgLastLogName);
    // The list order is whatever V$ARCHIVED_LOG returns, and the name saved at the end is the one
    // copied last in that order.
    Iterator  iLogs                = aLogs.iterator();

    while(iLogs.hasNext())
    {
      if(aborted) throw new StopByUserException();
      String sLogName              = (String)iLogs.next();
      // Rows with an empty or null name have no file to copy and are skipped.
      if(sLogName == null || "".equals(sLogName)) continue;
      String sDir                  = FileUtil.getDirName(sLogName);
      String sFile                 = FileUtil.getFileName(sLogName);
      // Mirrors the server directory under baseDir, so logs from different server directories
      // don't collide locally.
      String sLocalDir             = toLocalPath(sDir);

      // if local file does not exists then it is a new file
      if(new File(sLocalDir, sFile).exists()) continue;

      String sMsg                  = res.getMessage(
        "ORA_BACKING_UP_ARCHIVED_LOG", sLogName,
        sLocalDir + File.separator + sFile);
      eventSource.fireLogInfoEvent(sMsg);
      eventSource.fireLogServerInfoEvent(sMsg);
      // A local database file is copied straight from disk; otherwise the bytes come through a
      // BFILE over the connection.
      if(isLocalHost())
      {
        copyDbFile(sLogName,
          sLocalDir + File.separator + sFile);
      }
      else
      {
        transferFile(sDir, sFile, sLocalDir);
      }
      
      // Only the bare file name is kept, because getArchivedLogsSince matches it with LIKE '%name'
      // against full paths.
      sLastLogName   = sFile;
    }

    // Null only when the config had no name and no log was copied. If the config had a name and
    // nothing new was found, that same name is saved again.
    if(sLastLogName != null)
    {
      cfg.setLastOraArchivedLogName(sLastLogName);
      cfg.save();
    }
  }

  /**
   * Forces a log switch, has the server write a backup of the control file to a temporary file
   * beside the first control file, and transfers it under that file's real name. The other listed
   * control files are filled locally from that copy. The temporary file is deleted on the server
   * whether or not the transfer worked.
   */
  public final void backupControlFiles()
      throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();

    // archive current log
    archiveCurrentLog();

    Iterator iFiles                = getControlFileNames().iterator();

    // With no control files listed nothing is copied, although the log switch has already
    // happened.
    if(!iFiles.hasNext()) return;

    // get local file copy of one control file
    String sCtlFile                = (String)iFiles.next();

    // Picks the server's separator from the path itself, e.g. "C:\oradata\ORCL" has no "/" and
    // gets a trailing backslash, while "/u01/oradata/ORCL" gets a trailing "/".
    String oraFilePath             = FileUtil.getDirName(sCtlFile);
    String oraFileSep              = "";
    if(oraFilePath.indexOf("/")== -1)
    {
      oraFileSep = oraFilePath + "\\";
    }
    else
    {
      oraFileSep = oraFilePath + "/";
    }

    // For example control01.ctl becomes control01.ctl.tmp.bak in the same server directory.
    String sTmpCtlFileName         = FileUtil.getFileName(sCtlFile)+".tmp.bak";
    String sTmpCtlFile             = oraFileSep +  sTmpCtlFileName;
    // REUSE lets the statement overwrite a temporary file left behind by an earlier run.
    String sDDL                    = "ALTER DATABASE BACKUP CONTROLFILE TO "
      + "'" + sTmpCtlFile  + "' REUSE";
    executeSql(sDDL);

    try
    {
      String sMsg                  = res.getMessage("ORA_BACKING_UP_CONTROL_FILE",
                                            toLocalPath(oraFileSep) + File.separator + FileUtil.getFileName(sCtlFile));
      eventSource.fireLogInfoEvent(sMsg);
      eventSource.fireLogServerInfoEvent(sMsg);


      // Reads the temporary snapshot, not the live control file, and stores it locally under the
      // original control file's name.
      transferBFile(oraFileSep, sTmpCtlFileName,
        toLocalPath(oraFileSep), FileUtil.getFileName(sCtlFile));


      // Resolves to the same local path that the transfer just wrote, because toLocalPath on the
      // directory with its trailing separator plus the file name equals toLocalPath on the full
      // path.
      File   f                     = new File(toLocalPath(sCtlFile));

      // copy to the rest of the control files
      while(iFiles.hasNext())
      {
        sCtlFile                   = (String)iFiles.next();
        File   fCopy               = new File(toLocalPath(sCtlFile));
        String sMsg2               = res.getMessage("ORA_BACKING_UP_CONTROL_FILE",
                                            fCopy.getAbsolutePath());
        eventSource.fireLogInfoEvent(sMsg2);
        eventSource.fireLogServerInfoEvent(sMsg2);
        FileUtil.copyFile(f, fCopy, keepExisting);
      }
    }
    finally
    {
      // clean up temporary file
      deleteRemoteFile(sTmpCtlFile);
    }
  }

  /**
   * Recreates under baseDir the directories that the audit, dump and recovery parameters point to,
   * so the mirror tree has them as well. Parameters with no value are skipped, a directory that
   * already exists only gets its timestamp touched, and a directory that cannot be created stops
   * the step with an IOException.
   */
  public final void createDumpDirs()
      throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();

    String sSQL                    = "SELECT NAME, VALUE FROM V$PARAMETER "
                                   + "WHERE  NAME in ('audit_file_dest', 'background_dump_dest', "
                                   + "'core_dump_dest', 'db_recovery_file_dest', 'user_dump_dest')";
    PreparedStatement pst          = conn.prepareStatement(sSQL);
    try
    {
      ResultSet rset               = pst.executeQuery();
      try
      {
        File     f                 = null;
        String   sDumpDest;
        String   sDumpDest2, sDumpName;
        while(rset.next())
        {
          sDumpName                = rset.getString(1);
          sDumpDest2               = rset.getString(2);
          if(sDumpDest2 == null) continue;
          sDumpDest                = toLocalPath(sDumpDest2);
          f                        = new File(sDumpDest);
          String sMsg              = res.getMessage("ORA_CREATING_DUMP_DIR",
                                            sDumpName, sDumpDest);
          eventSource.fireLogInfoEvent(sMsg);
          eventSource.fireLogServerInfoEvent(sMsg);
          if(f.exists())
          {
            // Touching the existing directory refreshes its modification time instead of creating
            // it.
            f.setLastModified(System.currentTimeMillis());
            continue;
          }
          if(!f.mkdirs())
          {
            sMsg                   = res.getMessage("ORA_CANNOT_CREATE_DUMP_DIR",
                                            sDumpName, sDumpDest);
            throw new IOException(sMsg);
          }
        }
      }
      finally
      {
        rset.close();
      }
    }
    finally
    {
      pst.close();
    }
  }

  /**
   * The pfile is handled on every call. The spfile is backed up only when the banner reports a
   * version other than 8, and an unrecognised banner makes getOracleVersion throw, which fails the
   * whole step.
   */
  public final void backupParameterFile()
      throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();

    backupPfile();
    if(getOracleVersion() == 8)
    {
      String sMsg                  = res.getMessage("ORA_CANNOT_CREATE_DUMP_DIR");
      eventSource.fireLogInfoEvent(sMsg);
    }
    else
    {
      backupSpfile();
    }
  }

  /**
   * Reads the spfile parameter, expands its placeholders, copies the file into the mirror tree and
   * then logs it. A null or empty value means the instance runs from a pfile, which is only
   * logged.
   */
  private final void backupSpfile()
    throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();
    final String sMsg;
    String  sSpfile                 = null;

    // get spfile path
    String sSQL                    = "SELECT VALUE FROM V$PARAMETER WHERE NAME='spfile'";
    PreparedStatement pst          = conn.prepareStatement(sSQL);
    try
    {
      final ResultSet rset               = pst.executeQuery();
      try
      {
        // If the query returns several rows, the last value read wins.
        while(rset.next())
        {
          sSpfile                        = rset.getString(1);
        }
      }
      finally
      {
        rset.close();
      }
    }
    finally
    {
      pst.close();
    }

    if(sSpfile == null || "".equals(sSpfile))
    {
      //pfile is use
      sMsg                         = res.getMessage("ORA_SPFILE_NOT_USED");
      eventSource.fireLogInfoEvent(sMsg);
    }
    else
    {
      // A leading "?" stands for the Oracle home and "@" for the SID; the %...% and $... forms
      // cover Windows and Unix spellings of the same variables.
      if(sSpfile.startsWith("?")) sSpfile = StringUtil.replaceString(sSpfile, "?", getOracleHome());
      if(sSpfile.indexOf("@") != -1) sSpfile = StringUtil.replaceString(sSpfile, "@", this.oracleSid);
      if(sSpfile.indexOf("%ORACLE_HOME%") != -1) sSpfile = StringUtil.replaceString(sSpfile, "%ORACLE_HOME%", getOracleHome());
      if(sSpfile.indexOf("$ORACLE_HOME") != -1) sSpfile = StringUtil.replaceString(sSpfile, "$ORACLE_HOME", getOracleHome());
      if(sSpfile.indexOf("%ORACLE_SID%") != -1) sSpfile = StringUtil.replaceString(sSpfile, "%ORACLE_SID%", this.oracleSid);
      if(sSpfile.indexOf("$ORACLE_SID") != -1) sSpfile = StringUtil.replaceString(sSpfile, "$ORACLE_SID", this.oracleSid);

      String sSpfileFilename       = FileUtil.getFileName(sSpfile);


      // For a remote server the file keeps its name and goes into the parent directory of its
      // local mirror path.
      if(isLocalHost())
      {
        copyDbFile(sSpfile, toLocalPath(sSpfile));
      }
      else
      {
        transferBFile(FileUtil.getParentDir(sSpfile), sSpfileFilename,
          FileUtil.getParentDir(toLocalPath(sSpfile)), sSpfileFilename);
      }

      // Logged after the copy, so the message appears only once the copy has returned.
      sMsg                         = res.getMessage("ORA_BACKING_UP_SPFILE", sSpfile);
      eventSource.fireLogInfoEvent(sMsg);
      eventSource.fireLogServerInfoEvent(sMsg);
    }
  }

  /**
   * Builds the server path of init<SID>.ora, under <home>/dbs on Unix and <home>\database on
   * Windows, e.g. home /u01/app/oracle with SID ORCL gives /u01/app/oracle/dbs/initORCL.ora. If
   * that file exists on the server it is transferred as it is. Otherwise a replacement is
   * generated from the non-default values in V$PARAMETER and written to the same local mirror
   * path.
   */
  private final void backupPfile()
    throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();
    String sOraHome = getOracleHome();
    // Asks the server again on every call instead of reading osName.
    String sOSName = queryOsName();
    boolean bIsWindows = sOSName.startsWith("Windows");

    // Takes the separator from the home path itself, so a Windows server path keeps its
    // backslashes even when this client runs elsewhere.
    String sSep = new Character(FileUtil.getSeparatorChar(sOraHome)).toString();
    String sPFilePath              = sOraHome
                                   + sSep
                                   + (bIsWindows ? "database" : "dbs")
                                   + sSep + "init" + this.oracleSid
                                   + ".ora";

    String sPFileFilename          = FileUtil.getFileName(sPFilePath);
    String sPFileLocal             = toLocalPath(sPFilePath);
    File   pfile                   = new File(sPFileLocal);
    if(remoteFileExists(sPFilePath))
    {
      // just transfer file as is
      transferBFile(FileUtil.getParentDir(sPFilePath), sPFileFilename,
        FileUtil.getParentDir(sPFileLocal), sPFileFilename);
      String sMsg                  = res.getMessage("ORA_BACKING_UP_PFILE_1", sPFilePath);
      eventSource.fireLogInfoEvent(sMsg);
      eventSource.fireLogServerInfoEvent(sMsg);
      return;
    }
    // generate init<sid>.ora
    int     nDefaultValueCol     = 4;
    int     nTypeCol             = 2;
    // In V$PARAMETER a TYPE of 2 marks a string parameter.
    final String STR_TYPE              = "2";

    ArrayList  aPFileContent       = new ArrayList(200);
    String     sMsg                = res.getMessage("ORA_BACKING_UP_PFILE", sPFilePath);
    eventSource.fireLogInfoEvent(sMsg);
    eventSource.fireLogServerInfoEvent(sMsg);

    String sSQL                    =
      "SELECT NAME, TYPE, VALUE, ISDEFAULT "
      + "FROM V$PARAMETER ORDER BY NAME";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    String sName, sValue;
    String sType;
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      rset                  = pst.executeQuery();
      while(rset.next())
      {
        sName                      = rset.getString(1);
        sType                      = rset.getString(nTypeCol);
        sValue                     = rset.getString(3);
        // Parameters that still have their default value, and parameters with no value, are left
        // out of the generated file.
        if("TRUE".equals(rset.getString(nDefaultValueCol)) || (sValue == null)) continue;
        // A string value that holds a list is wrapped in parentheses, e.g. control_files
        // "/a/c1.ctl, /b/c2.ctl" is written as control_files = (/a/c1.ctl, /b/c2.ctl).
        if(STR_TYPE.equals(sType)
          && sValue.indexOf(",") != -1)
          sValue = "(" + sValue + ")";
        aPFileContent.add(sName + " = " + sValue);
      }
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }

    // Creates the local mirror directory first, because FileWriter does not create missing
    // parents.
    File sPFileDir                 = pfile.getParentFile();
    if(sPFileDir != null && !sPFileDir.exists()) sPFileDir.mkdirs();

    // Overwrites any earlier local copy and writes one "name = value" line per parameter, in name
    // order.
    BufferedWriter bw              = new BufferedWriter(new FileWriter(pfile));
    try
    {
      for(int i = 0; i < aPFileContent.size(); i++)
      {
        bw.write((String)aPFileContent.get(i));
        bw.newLine();
      }
    }
    finally
    {
      bw.close();
    }
  }

  /**
   * Deletes archived log files on the server that were last modified more than nDays before
   * dbStartTime. A negative nDays turns this off, and 0 uses dbStartTime itself as the cutoff. For
   * example nDays 7 gives dbStartTime minus 604,800,000 ms.
   */
  public final void removeArchiveLogs(int nDays)
      throws SQLException
  {
    if(aborted) throw new StopByUserException();
    if(nDays < 0) return;

    String  sMsg                   = res.getMessage("ORA_REMOVING_ARCHIVE_LOGS", Integer.toString(nDays));
    eventSource.fireLogInfoEvent(sMsg);
    eventSource.fireLogServerInfoEvent(sMsg);
    // 86,400,000 fits in an int, and multiplying by nDays happens in long, so large day counts
    // cannot overflow.
    long lNumMillis                = 3600*24*1000; // one day in milliseconds
    long lLogPurgeTime             = dbStartTime - lNumMillis * nDays;

    // remove logs
    removeArchiveLogFilesBefore(lLogPurgeTime);
  }

  /**
   * Returns the names of all tablespaces.
   */
  public final ArrayList getTablespaceNames()
    throws SQLException
  {
    String sSQL                    = "SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES";
    PreparedStatement  pst         = conn.prepareStatement(sSQL);
    ResultSet          rset        = pst.executeQuery();
    ArrayList          aTbs        = new ArrayList();
    try
    {
      while(rset.next()) aTbs.add(rset.getString(1));
      return aTbs;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * The cutoff goes to the stored Java routine, which walks V$ARCHIVED_LOG on the server and
   * deletes each listed file that exists and is older than it. Errors per file are printed on the
   * server, not returned here.
   */
  private final void removeArchiveLogFilesBefore(long lMillis)
    throws SQLException
  {
    String sSQL                    = "CALL IxdariaOracleBackup.removeArchiveLogFiles(?)";
    PreparedStatement  pst         = conn.prepareStatement(sSQL);
    try
    {
      pst.setLong(1, lMillis);
      pst.executeUpdate();
    }
    finally
    {
      pst.close();
    }
  }

  /**
   * Backup file copies of a single tablespace
   */
  protected final void backupTablespace(String sTbName)
  {
    final String sMsg                 = res.getMessage("ORA_BEGIN_BACKING_UP_TABLESPACE", sTbName);
    eventSource.fireLogInfoEvent(sMsg);
    eventSource.fireLogServerInfoEvent(sMsg);
    try
    {
      if(aborted) throw new StopByUserException();

      String  sTbs                 = getTablespaceStatus(sTbName);
      if("".equals(sTbs))
      {
        throw new Exception("Error: Tablespace '" + sTbName
          + "' does not exist!");
      }

      if("ONLINE".equals(sTbs.toUpperCase()))
      {
        backupOnlineTablespace(sTbName);
      }
      else
      {
        backupDatafiles(sTbName);
      }
    }
    catch(TempTablespaceException e)
    {
      // beginTablespaceBackup has already logged the skip, so the tablespace ends here without an
      // error.
      return;
    }
    catch(Exception e)
    {
      // Checked exceptions such as SQLException leave this method unchanged even though it
      // declares none.
      throw sneakyThrow(e);
    }
    finally
    {
      final String sEndMsg            = res.getMessage("ORA_END_BACKING_UP_TABLESPACE", sTbName);
      eventSource.fireLogInfoEvent(sEndMsg);
      eventSource.fireLogServerInfoEvent(sEndMsg);
    }
  }

  /**
   * Do tablespace backup begin
   */
  protected final void beginTablespaceBackup(String sTbsName)
      throws SQLException
  {
    String  sSQL                   = "ALTER TABLESPACE "
                                   + sTbsName + " BEGIN BACKUP";
    final String sTMPTABLESPACE_ERR_1    = "ORA-01146";
    final String sTMPTABLESPACE_ERR_2    = "ORA-03217";

    try
    {
      executeSql(sSQL);
    }
    catch(SQLException e)
    {
      if(e.getMessage().toUpperCase().startsWith(sTMPTABLESPACE_ERR_1)) return;
      if(e.getMessage().toUpperCase().startsWith(sTMPTABLESPACE_ERR_2))
      {
        final String sMsg                  = res.getMessage("ORA_SKIP_TEMP_TABLESPACE", sTbsName);
        eventSource.fireLogInfoEvent(sMsg);
        eventSource.fireLogServerInfoEvent(sMsg);
        throw new TempTablespaceException(sMsg);
      }
      throw e;
    }
  }

  /**
   * Do tablespace backup end
   */
  protected final void endTablespaceBackup(String sTbsName)
    throws SQLException
  {
    String  sSQL                   = "ALTER TABLESPACE "
                                   + sTbsName + " END BACKUP";
    executeSql(sSQL);
  }

  /**
   * Backup online tablespace
   */
  protected final void backupOnlineTablespace(String sTbsName)
    throws SQLException
  {
    beginTablespaceBackup(sTbsName);
    try
    {
      backupDatafiles(sTbsName);
    }
    finally
    {
      endTablespaceBackup(sTbsName);
    }
  }

  /**
   * Backup datafiles of a tablespace
   */
  protected final void backupDatafiles(String sTbsName)
    throws SQLException
  {
    Iterator  i                    = getDataFileNames(sTbsName).iterator();
    String    sDBFile;
    String    sDBFileName;
    String    sDBFileDir;
    String    s;
    while(i.hasNext())
    {
      if(aborted) throw new StopByUserException();
      sDBFile                      = (String)i.next();
      if(sDBFile == null || "".equals(sDBFile)) continue;
      sDBFileDir                   = FileUtil.getDirName(sDBFile);
      sDBFileName                  = FileUtil.getFileName(sDBFile);
      s                            = toLocalPath(sDBFileDir);

      String sMsg                  = res.getMessage("ORA_BACKING_UP_DATAFILE",
        sDBFile, (s + File.separator + sDBFileName));
      eventSource.fireLogInfoEvent(sMsg);
      eventSource.fireLogServerInfoEvent(sMsg);

      if(isLocalHost())
      {
        copyDbFile(sDBFile,
          s + File.separator + sDBFileName);
      }
      else if(osName.startsWith("Windows"))
      {
        // On Windows, copy the datafile to a temporary name on the server,
        // transfer the copy and then delete it.
        final String TEMP_FILE_SUFFIX          = ".obm.bak.tmp";
        String sOldRemName           = sDBFile + TEMP_FILE_SUFFIX;
        // Removes a temporary copy left behind by an earlier run before copying again.
        if(remoteFileExists(sOldRemName))
        {
          deleteRemoteFile(sOldRemName);
        }
        // copy to temp name
        copyFileNativeRemote(sDBFile, sOldRemName);
        // transfer and remove temp file
        try
        {
          transferBFile(sDBFileDir, sDBFileName + TEMP_FILE_SUFFIX,
            s, sDBFileName);
        }
        finally
        {
          // delete temp file
          deleteRemoteFile(sOldRemName);
        }
      }
      else
      {
        transferFile(sDBFileDir, sDBFileName, s);
      }
    }
  }

  /**
   * No row, or any mode other than ARCHIVELOG in any letter case, ends construction with
   * ArchiveModeException.
   */
  private final void checkArchiveLogMode()
    throws SQLException
  {
    String sSQL                    = "SELECT LOG_MODE FROM SYS.V_$DATABASE";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      rset                  = pst.executeQuery();
      String sLogMode              = "";
      if(rset.next()) sLogMode     = rset.getString(1);
      if(!"ARCHIVELOG".equals(sLogMode.toUpperCase()))
      {
        throw new ArchiveModeException();
      }
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * Points the BFILEDIR directory object at a server directory; newBFile resolves bare file names
   * against it. The path goes into the SQL text as a quoted literal.
   */
  protected final void createBfileDirectory(String target_parent)
    throws SQLException
  {
    String sSQL                    = "CREATE OR REPLACE DIRECTORY BFILEDIR AS '"
                                   + target_parent + "'";
    executeSql(sSQL);
  }

  /**
   * Clears the cached directory first, so the next transfer recreates the object even if the drop
   * fails; errors, such as the object not existing, are ignored.
   */
  protected final void dropBfileDirectory()
  {
    bfileDirectory = "";
    String sSQL                    = "DROP DIRECTORY BFILEDIR";
    try
    {
      executeSql(sSQL);
    }
    catch(SQLException e)
    {
    }
  }

  /**
   * Compiles a Java class inside the database that does file work on the server, namely
   * modification time, existence, delete, OS name, a copy by cmd copy or cp, a stream copy, and
   * removal of old archived logs. The class text is a single-quoted literal inside EXECUTE
   * IMMEDIATE, so it must not contain a single quote. Its methods catch their own exceptions and
   * print them on the server.
   */
  protected final void createJavaSource()
    throws SQLException
  {
    String sSQL                    = "BEGIN"
                                   + "   EXECUTE IMMEDIATE"
                                   + "   '"
                                   + "CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED "
                                   + "\"IxdariaOracleBackupJava\" "
                                   + "AS"
                                   + "    import java.io.*;"
                                   + "    import java.sql.*;"
                                   + "    import oracle.jdbc.driver.*;"
                                   + "    public class IxdariaOracleBackupJava {"
                                   + "      public static long getFileLastModified(String sFile) {"
                                   + "        if(sFile==null) return 0;"
                                   + "        return new File(sFile).lastModified();"
                                   + "      }"
                                   + "      public static String getOSName() {"
                                   + "        return System.getProperty(\"os.name\");"
                                   + "      }"
// copy using OS command native exe
                                   + "      public static void copyFileNative(String sSrc, String sDest) {"
                                   + "        try {"
                                   + "          File fSrc = new File(sSrc);"
                                   + "           if(!fSrc.exists()) return;"
                                   + "           File fDest = new File(sDest);"
                                   + "           File fDestParent = new File(fDest.getParent());"
                                   + "           if(fDestParent==null) return;"
                                   + "          if(!fDestParent.exists()) fDestParent.mkdirs();"
                                   + "          String sOS = getOSName();"
                                   + "          boolean bIsWindows = sOS.startsWith(\"Windows\");"
                                   + "          String[] asWinExeCmd = {\"cmd.exe\", \"/C\", \"copy\", \"/Y\", sSrc, sDest};"
                                   + "          String[] asUnixExeCmd = {\"cp\", \"-f\", sSrc, sDest};"
                                   + "          Process p = (bIsWindows)"
                                   + "                       ? Runtime.getRuntime().exec(asWinExeCmd)"
                                   + "                       : Runtime.getRuntime().exec(asUnixExeCmd);"
                                   + "          p.waitFor();"
                                   + "        } catch(Exception e) { e.printStackTrace();}"
                                   + "      }"
// copy using Java streams
                                   + "      public static void copyFile(String sSrc, String sDest) {"
                                   + "        if(sSrc==null || sDest==null) return ;"
                                   + "        try {"
                                   + "          final int BUFFER_SIZE = 8192;"
                                   + "           File fSrc = new File(sSrc);"
                                   + "           if(!fSrc.exists()) return;"
                                   + "           File fDest = new File(sDest);"
                                   + "           File fDestParent = new File(fDest.getParent());"
                                   + "           if(fDestParent==null) return;"
                                   + "          if(!fDestParent.exists()) fDestParent.mkdirs();"
                                   + "          InputStream is = new BufferedInputStream(new FileInputStream(fSrc), BUFFER_SIZE);"
                                   + "         try {"
                                   + "              OutputStream os = new BufferedOutputStream(new FileOutputStream(fDest), BUFFER_SIZE);"
                                   + "              try {"
                                   + "                  int iRead;"
                                   + "                  byte[] abBuffer = new byte[BUFFER_SIZE];"
                                   + "                  while((iRead=is.read(abBuffer))!=-1) {"
                                   + "                      os.write(abBuffer, 0, iRead);"
                                   + "                   }"
                                   + "              } finally { os.close(); }"
                                   + "          } finally { is.close(); }"
                                   + "        } catch(IOException e) { e.printStackTrace(); }"
                                   + "      }"
                                   + "      public static int fileExists(String sFile) {"
                                   + "        if(sFile==null) return 0;"
                                   + "        return (new File(sFile).exists()) ? 1 : 0 ;"
                                   + "      }"
                                   + "      public static void deleteFile(String sFile) {"
                                   + "        if(sFile==null) return;"
                                   + "        new File(sFile).delete();"
                                   + "      }"
                                   + "      public static void removeArchiveLogFiles(long lTimeMillis) {"
                                   + "        String sSQL = \"SELECT NAME FROM V$ARCHIVED_LOG\";"
                                   + "        try {"
                                   + "          Connection conn = new OracleDriver().defaultConnection();"
                                   + "          PreparedStatement pst = conn.prepareStatement(sSQL);"
                                   + "          ResultSet rs = pst.executeQuery();"
                                   + "          try {"
                                   + "            while(rs.next()) {"
                                   + "              try {"
                                   + "                File f = new File(rs.getString(1));"
                                   + "                if (!f.exists()) { continue; }"
                                   + "                if (f.lastModified()<lTimeMillis) {"
                                   + "                  f.delete();"
                                   + "                }"
                                   + "              } catch(Exception e) { e.printStackTrace(); }"
                                   + "            }"
                                   + "          }"
                                   + "          finally {"
                                   + "            rs.close();"
                                   + "            pst.close();"
                                   + "          }"
                                   + "        } catch (Exception e) { e.printStackTrace(); }"
                                   + "      }"
                                   + "    };'" // end of CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED ...
                                   + "; "
                                   + "END;";

    // Runs the anonymous PL/SQL block; a compile error in the class surfaces here as SQLException.
    executeSql(sSQL);
  }

  /**
   * Errors, such as the source not existing, are ignored.
   */
  protected final void dropJavaSource()
  {
    String sSQL                    = "DROP JAVA SOURCE \"IxdariaOracleBackupJava\"";
    try
    {
      executeSql(sSQL);
    }
    catch(SQLException e)
    {
    }
  }

  protected final void createPackage()
    throws SQLException
  {
    String sSQL;
    sSQL                           = "CREATE OR REPLACE PACKAGE IxdariaOracleBackup AS "
                                   + "  FUNCTION getFileLastModified(vFile VARCHAR2) RETURN NUMBER; "
                                   + "  FUNCTION fileExists(vFile VARCHAR2) RETURN NUMBER; "
                                   + "  FUNCTION getOSName RETURN VARCHAR2; "
                                   + "  PROCEDURE copyFileNative(vSrc VARCHAR2, vDest VARCHAR2); "
                                   + "  PROCEDURE copyFile(vSrc VARCHAR2, vDest VARCHAR2); "
                                   + "  PROCEDURE deleteFile(vFile VARCHAR2); "
                                   + "  PROCEDURE removeArchiveLogFiles(nTimeInMillis NUMBER); "
                                   + "  FUNCTION newBFile(vFile IN VARCHAR2) RETURN BFILE; "
                                   + "  PRAGMA RESTRICT_REFERENCES(fileExists, WNDS, WNPS, RNDS, RNPS); "
                                   + "END IxdariaOracleBackup;";
    executeSql(sSQL);
    sSQL                           = "CREATE OR REPLACE PACKAGE BODY IxdariaOracleBackup AS "
                                   + "  FUNCTION getFileLastModified(vFile VARCHAR2) RETURN NUMBER AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.getFileLastModified(java.lang.String) return long'; "
                                   + "  FUNCTION fileExists(vFile VARCHAR2) RETURN NUMBER AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.fileExists(java.lang.String) return int'; "
                                   + "  FUNCTION getOSName RETURN VARCHAR2 AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.getOSName() return java.lang.String'; "
                                   + "  PROCEDURE copyFileNative(vSrc VARCHAR2, vDest VARCHAR2) AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.copyFileNative(java.lang.String,java.lang.String)'; "
                                   + "  PROCEDURE copyFile(vSrc VARCHAR2, vDest VARCHAR2) AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.copyFile(java.lang.String,java.lang.String)'; "
                                   + "  PROCEDURE deleteFile(vFile VARCHAR2) AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.deleteFile(java.lang.String)'; "
                                   + "  PROCEDURE removeArchiveLogFiles(nTimeInMillis NUMBER) AS LANGUAGE JAVA "
                                   + "  NAME 'IxdariaOracleBackupJava.removeArchiveLogFiles(long)'; "
                                   + "  FUNCTION newBFile(vFile IN VARCHAR2) RETURN BFILE "
                                   + "  AS "
                                   + "   f BFILE := BFILENAME('BFILEDIR', vFile); "
                                   + "  BEGIN "
                                   + "   IF(DBMS_LOB.ISOPEN(f)=1) THEN    "
                                   + "   DBMS_LOB.CLOSE(f); "
                                   + "   END IF;  "
                                   + "   return f; "
                                   + "  END; "
                                   + "END IxdariaOracleBackup;";
    executeSql(sSQL);
  }

  /**
   * Errors, such as the package not existing, are ignored.
   */
  protected final void dropPackage()
  {
    String sSQL                    = "DROP PACKAGE IxdariaOracleBackup";
    try
    {
      executeSql(sSQL);
    }
    catch(SQLException e)
    {
    }
  }

  /**
   * Notes the database time, forces a log switch, then polls up to 5 times, sleeping 1 second
   * after each miss, until the newest archived log completed after that time. After the last try
   * it returns without an error, so the switch may still be in progress.
   */
  protected final void archiveCurrentLog()
    throws SQLException
  {
    long    lCurTime               = getOracleSysdate();
    executeSql("ALTER SYSTEM ARCHIVE LOG CURRENT");
    String  sSQL                   = "SELECT MAX(COMPLETION_TIME) FROM V$ARCHIVED_LOG";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    long    lLastArch;
    int nRetries                   = 5;
    for (int i = 0; i<nRetries; ++i)
    {
      try
      {
        pst                        = conn.prepareStatement(sSQL);
        rset                       = pst.executeQuery();
        if(rset.next())
        {
          lLastArch                = rset.getTimestamp(1).getTime();
          if(lLastArch > lCurTime)
          {
            return;
          }
          // An interrupt only cuts this sleep short; the loop continues.
          try { Thread.sleep(1000); } catch(InterruptedException e) {}
        }
      }
      finally
      {
        if(rset != null) rset.close();
        if(pst != null) pst.close();
        pst                        = null;
        rset                       = null;
      }
    }
  }

  /**
   * Runs DDL, PL/SQL blocks and other statements that return no rows, closing the statement even
   * on failure.
   */
  public final void executeSql(String sSQL)
      throws SQLException
  {
    PreparedStatement pst          = conn.prepareStatement(sSQL);
    try
    {
      pst.executeUpdate();
    }
    finally
    {
      if(pst != null) pst.close();
    }
  }

  /**
   * Deletes a file on the database server through the stored routine; a missing file or a failed
   * delete is not reported back.
   */
  protected final void deleteRemoteFile(String sFile)
      throws SQLException
  {
    String sSQL                    = "CALL IxdariaOracleBackup.deleteFile(?)";
    PreparedStatement  pst         = conn.prepareStatement(sSQL);
    try
    {
      pst.setString(1, sFile);
      pst.executeUpdate();
    }
    finally
    {
      pst.close();
    }
  }

  /**
   * Transfer file from the database server through a BFILE
   */
  protected final void transferBFile(String src_dir, String src_file,
    String dest_dir, String dest_file)
  {
    final int                            BUFFER_SIZE          = 8192;
    BFILE file                                                = null;
    InputStream fis                                           = null;
    try
    {
      if(aborted) throw new StopByUserException();
      // The directory object is recreated only when the source directory changes, so transfers
      // from one server directory reuse it.
      if(!bfileDirectory.equals(src_dir))
      {
        createBfileDirectory(src_dir);
        bfileDirectory             = src_dir;
      }
      file                         = newBFile2(src_file);
      // The locator may name a file that isn't there; fileExists is checked before the BFILE is
      // opened.
      if(file != null && file.fileExists())
      {
        file.openFile();
        try
        {
          fis                        = new BufferedInputStream(file.getBinaryStream(), BUFFER_SIZE);
          try
          {
            File dirFile             = new File(dest_dir);
            if(!dirFile.exists()) dirFile.mkdirs();
            File f                   = new File(dirFile, dest_file);
            OutputStream fos         = new BufferedOutputStream(new FileOutputStream(f), BUFFER_SIZE);
            try
            {
              final byte[] abBuffer              = new byte[BUFFER_SIZE];
              int          iLen;
              while((iLen=fis.read(abBuffer)) != -1)
              {
                // Checked between chunks, so an abort stops a large transfer within one buffer.
                if(aborted) throw new StopByUserException();
                fos.write(abBuffer, 0, iLen);
              }
            }
            finally
            {
              fos.close();
              // an aborted transfer removes the partial file and ends quietly
              if(aborted)
              {
                f.delete();
                return;
              }
            }
            // Reports the file as an error event without failing the transfer.
            if(!f.exists())
            {
              final String sMsg = "[OracleDBBackupEngine.transferBFile] '"
                + f.getPath()
                + "' not found after copying";
              eventSource.fireLogErrorEvent(sMsg);
            }
          }
          finally
          {
            fis.close();
          }
        }
        finally
        {
          // The BFILE is closed last, after both streams have been closed.
          if(file != null) file.closeFile();
        }
      }
      else throw new FileNotFoundException("[OracleDBBackupEngine.transferBFile] Dir='"
        + src_dir + "' file='" + src_file + "' does not exist on database server");
    }
    catch(Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Transfer file from the database server through a BFILE
   */
  protected final void transferFile(String sPath, String sFilename, String sDestPath)
  {
    transferBFile(sPath, sFilename, sDestPath, sFilename);
  }

  /**
   * Calls the package's newBFile function to get a locator on BFILEDIR for the given name; the
   * returned BFILE is not opened here. SQLException passes through without being declared.
   */
  public final BFILE newBFile2(String vFile)
  {
    OracleCallableStatement        cst = null;
    BFILE                          file = null;

    String sSQL                    = "{ ? = call IxdariaOracleBackup.newBFile(?) }";
    try
    {
      cst                          = (OracleCallableStatement)conn.prepareCall(sSQL);
      try
      {
        cst.registerOutParameter(1, OracleTypes.BFILE);
        cst.setString(2, vFile);
        cst.executeUpdate();
        file                       = cst.getBFILE(1);
      }
      finally
      {
        cst.close();
        cst                        = null;
      }
      return file;
    }
    catch(SQLException e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Maps a server path into baseDir. A Windows drive path has its drive rewritten, e.g.
   * "C:\oradata\ORCL\system01.dbf" becomes "_C_\oradata\ORCL\system01.dbf" under baseDir. A Unix
   * path is appended, e.g. "/u01/oradata/x.dbf" with baseDir "/backup" gives
   * "/backup/u01/oradata/x.dbf".
   */
  protected final String toLocalPath(String sPath)
  {
    // change c:\...\... to _c_\...\...
    if (!sPath.startsWith("/") && sPath.length()>=3 && sPath.indexOf(":\\")==1)
    {
      // Replaces the colon because it cannot sit inside a directory name below baseDir.
      sPath                        = "_" + sPath.substring(0,1) + "_" + sPath.substring(2);
    }
    return new File(baseDir, sPath).getAbsolutePath();
  }

  /**
   * Lists archived logs whose files still exist on the server, since the fileExists check runs in
   * the WHERE clause; the fetch size cuts round trips for long histories.
   */
  protected final ArrayList getExistingArchivedLogs()
      throws SQLException
  {
    String sSQL                    = "SELECT NAME FROM V$ARCHIVED_LOG "
                                   + "WHERE IxdariaOracleBackup.fileExists(NAME)=1";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    ArrayList          aList       = new ArrayList();
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      pst.setFetchSize(1000);
      rset                  = pst.executeQuery();
      while(rset.next()) aList.add(rset.getString(1));
      return aList;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * Takes a bare file name and returns the existing logs that completed after the newest log whose
   * name ends with it. If no entry matches, NVL falls back to 1970, so every existing log is
   * returned. A null name takes the same all-logs path directly.
   */
  protected final ArrayList getArchivedLogsSince(String sLogFilename)
      throws SQLException
  {
    if(sLogFilename == null) return getExistingArchivedLogs();

    String sSQL                    = "SELECT NAME FROM V$ARCHIVED_LOG "
                                   + "WHERE IxdariaOracleBackup.fileExists(NAME)=1 "
                                   + "AND COMPLETION_TIME > "
                                   + "NVL((SELECT MAX(COMPLETION_TIME) "
                                   + "FROM V$ARCHIVED_LOG WHERE NAME LIKE ?), "
                                   + "TO_DATE('1970-01-01','YYYY-MM-DD'))";

    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    ArrayList          aList       = new ArrayList();
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      pst.setFetchSize(1000);
      // Turns the bare name into a suffix match, e.g. "arch_42.arc" becomes "%arch_42.arc", which
      // matches the full server path.
      pst.setString(1, "%" + sLogFilename);
      rset                  = pst.executeQuery();
      while(rset.next()) aList.add(rset.getString(1));
      return aList;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * The first name returned becomes the source that backupControlFiles snapshots.
   */
  protected final ArrayList getControlFileNames()
      throws SQLException
  {
    String sSQL                    = "SELECT NAME FROM V$CONTROLFILE";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    ArrayList          aList       = new ArrayList();
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      rset                  = pst.executeQuery();
      while(rset.next()) aList.add(rset.getString(1));
      return aList;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * Maps each datafile path to its tablespace name; a file belongs to one tablespace, so keys
   * don't repeat.
   */
  public final Map getDataFileTablespaces()
      throws SQLException
  {
    String sSQL                    = "SELECT TABLESPACE_NAME, FILE_NAME FROM SYS.DBA_DATA_FILES ";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    HashMap            mList1      = new HashMap(50);
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      rset                  = pst.executeQuery();
      while(rset.next())
      {
        String dbName                = rset.getString(1);
        String file_name             = rset.getString(2);
        mList1.put(file_name, dbName);
      }
      return mList1;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * Returns the full server paths of the datafiles of one tablespace; an unknown name gives an
   * empty list.
   */
  protected final ArrayList getDataFileNames(String sTbsName)
    throws SQLException
  {
    String sSQL                    = "SELECT FILE_NAME FROM SYS.DBA_DATA_FILES "
                                   + "WHERE TABLESPACE_NAME = ?";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    ArrayList          aList       = new ArrayList();
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      pst.setString(1, sTbsName);
      rset                  = pst.executeQuery();
      while(rset.next()) aList.add(rset.getString(1));
      return aList;
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
  }

  /**
   * Returns the database's SYSDATE as epoch milliseconds through the JDBC timestamp; an empty
   * result raises SQLException.
   */
  protected final long getOracleSysdate()
    throws SQLException
  {
    String sSQL                    = "SELECT SYSDATE FROM SYS.DUAL ";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      rset                  = pst.executeQuery();
      if(rset.next()) return rset.getTimestamp(1).getTime();
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
    throw new SQLException("Unable to get Oracle SYSDATE");
  }

  /**
   * Returns the os.name property of the JVM that runs inside the database; it needs the package,
   * so it works only after createPackage.
   */
  private final String queryOsName()
    throws SQLException
  {
    OracleCallableStatement        cst = null;

    String sSQL                    = "{ ? = call IxdariaOracleBackup.getOSName() }";
    cst                            = (OracleCallableStatement)conn.prepareCall(sSQL);
    try
    {
      cst.registerOutParameter(1, java.sql.Types.VARCHAR);
      cst.executeUpdate();
      String sName                 = cst.getString(1);
      return sName;
    }
    finally
    {
      cst.close();
      cst = null;
    }
  }

  /**
   * Returns "" when no tablespace has that name; backupTablespace relies on that.
   */
  protected final String getTablespaceStatus(String dbName)
    throws SQLException
  {
    String sSQL                    = "SELECT STATUS FROM SYS.DBA_TABLESPACES "
                                   + "WHERE TABLESPACE_NAME = ?";
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;
    String             sStatus     = "";
    try
    {
      pst                   = conn.prepareStatement(sSQL);
      pst.setString(1, dbName);
      rset                  = pst.executeQuery();
      if(rset.next()) sStatus      = rset.getString(1);
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
    return sStatus;
  }

  private final boolean isLocalHost()
  {
    // if host="127.0.0.1" or "localhost" then just treat it as local host
    if ("127.0.0.1".equals(host))
    {
      return true;
    }
    if ("localhost".equalsIgnoreCase(host))
    {
      return true;
    }
    try
    {
      String remoteHostIP        = InetAddress.getByName(host).getHostAddress();
      String localHostIP         = InetAddress.getLocalHost().getHostAddress();
      if(localHostIP != null && localHostIP.equals(remoteHostIP))
      {
        return true;
      }
    }
    catch(UnknownHostException e2)
    {
    }
    return false;
  }

  /**
   * Copies a file on the server through the stored native copy (cmd copy /Y or cp -f), waiting for
   * the command to finish; failures are printed on the server, not returned.
   */
  private final void copyFileNativeRemote(String sFrom, String sTo)
    throws SQLException
  {
    String sSQL           = "CALL IxdariaOracleBackup.copyFileNative(?,?)";
    PreparedStatement  pst = conn.prepareStatement(sSQL);
    try
    {
      pst.setString(1, sFrom);
      pst.setString(2, sTo);
      pst.executeUpdate();
    }
    finally
    {
      pst.close();
      pst = null;
    }
  }

  /**
   * Copy an Oracle database file on the local host,
   * creating the parent directories of the destination
   * @param cpFrom Source Oracle database file
   * @param cpTo Destination copy file
   */
  private final synchronized void copyDbFile(String cpFrom, String cpTo)
  {
    File f                         = new File(cpTo);
    File fDir                      = f.getParentFile();
    if(fDir != null && !fDir.exists()) fDir.mkdirs();
    try
    {
      copyThread                   = new OracleDbFileCopier(this, cpFrom, cpTo);
      copyThread.start();
      copyThread.join();
    }
    catch(Exception e)
    {
    }
    if(aborted)
    {
      // remove partially copied file
      synchronized(copyProcess)
      {
        f.delete();
      }
      return;
    }

    // check copied file exists
    new PausableTimer().sleep(500L);
    if(!f.exists())
    {
      final String sMsg = "[OracleDBBackupEngine.copyDBFileNative]"
        + " '" + cpTo + "'" + " not found after copying";
      eventSource.fireLogErrorEvent(sMsg);
    }
  }

  /**
   * The stored function returns 1 when the file exists on the server and 0 otherwise, including
   * for a null name.
   */
  private final boolean remoteFileExists(String sFile)
      throws SQLException
  {
    CallableStatement cst          = null;

    String sSQL                    = "{ ? = call IxdariaOracleBackup.fileExists(?) }";
    cst                            = conn.prepareCall(sSQL);
    try
    {
      cst.registerOutParameter(1, java.sql.Types.INTEGER);
      cst.setString(2, sFile);
      cst.executeUpdate();
      int nRes                     = cst.getInt(1);
      return (1 == nRes);
    }
    finally
    {
      cst.close();
      cst = null;
    }
  }

  /**
   * Writes addTempFile.sql under baseDir, with one ALTER TABLESPACE ... ADD TEMPFILE statement per
   * temp file of each temporary tablespace, to recreate the temp files after a restore. E.g. TEMP
   * with /u01/temp01.dbf, 104857600 bytes, autoextend with next 1048576 and maxbytes 0 gives
   * "ALTER TABLESPACE TEMP ADD TEMPFILE '/u01/temp01.dbf' SIZE 104857600 REUSE AUTOEXTEND ON NEXT
   * 1048576;".
   */
  public final void generateAddTempFileScript()
    throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();
    ArrayList        aList         = new ArrayList(10);
    final String     sTempFileName = "addTempFile.sql";
    File             file          = new File(baseDir, sTempFileName);
    String           sMsg          = res.getMessage("ORA_ADD_TEMP_FILE", file.getAbsolutePath());
    eventSource.fireLogInfoEvent(sMsg);
    eventSource.fireLogServerInfoEvent(sMsg);

    final String sSQL =
           " SELECT t.TABLESPACE_NAME, f.FILE_NAME"
         + "       , t.INITIAL_EXTENT, t.NEXT_EXTENT"
         + "       , f.BYTES, f.MAXBYTES, f.AUTOEXTENSIBLE "
         + " FROM DBA_TABLESPACES t, DBA_TEMP_FILES f "
         + " WHERE t.TABLESPACE_NAME=f.TABLESPACE_NAME "
         + "   AND t.CONTENTS='TEMPORARY'";
    String           sTbName, sFileName;
    long             lNextExtent;
    long             lBytes, lMaxBytes;
    boolean          bAutoExtensible;
    PreparedStatement  pst         = null;
    ResultSet          rset        = null;

    // In MessageFormat two single quotes give one literal quote, so {1} ends up in quotes.
    final String TEMP_FILE_FORM = "ALTER TABLESPACE {0} ADD TEMPFILE ''{1}'' SIZE {2} REUSE AUTOEXTEND {3}{4};";
    try
    {
      pst                    = conn.prepareStatement(sSQL);
      rset                   = pst.executeQuery();
      while(rset.next())
      {
        sTbName              = rset.getString(1);
        sFileName            = rset.getString(2);
        // INITIAL_EXTENT is read but its value is not used.
        rset.getLong(3);
        lNextExtent          = rset.getLong(4);
        lBytes               = rset.getLong(5);
        lMaxBytes            = rset.getLong(6);
        bAutoExtensible      = "YES".equals(rset.getString(7));
        // Numbers go in as strings from Long.toString, so MessageFormat does not add grouping
        // separators to the sizes. MAXSIZE is added only for autoextensible files with a positive
        // limit.
        aList.add(MessageFormat.format(
            TEMP_FILE_FORM
          , sTbName, sFileName
          , Long.toString(lBytes)
          , (bAutoExtensible ? "ON NEXT " + Long.toString(lNextExtent) : "OFF")
          , (bAutoExtensible && lMaxBytes>0) ? "  MAXSIZE " + Long.toString(lMaxBytes) : ""));
      }
    }
    finally
    {
      if(rset != null) rset.close();
      if(pst != null) pst.close();
    }
    // write to file
    File          sTempFileNameDir = file.getParentFile();
    if(sTempFileNameDir != null && !sTempFileNameDir.exists()) sTempFileNameDir.mkdirs();
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    try
    {
      for(int i = 0; i < aList.size(); i++)
      {
        bw.write((String)aList.get(i));
        bw.newLine();
      }
    }
    finally
    {
      bw.close();
    }
  }

  /**
   * Takes the last V$VERSION banner row that contains "Oracle" and looks for "8i", "9i", "10g" and
   * "11g" in that order, e.g. "Oracle Database 10g Enterprise Edition ..." gives 10. A missing
   * banner or any other version raises IOException.
   */
  private final int getOracleVersion()
    throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();
    String sValue                  = null;

    // get Oracle version banner
    String sSQL                    = "SELECT BANNER FROM V$VERSION WHERE BANNER like '%Oracle%'";
    PreparedStatement pst          = conn.prepareStatement(sSQL);
    try
    {
      ResultSet rset               = pst.executeQuery();
      try
      {
        while(rset.next())
        {
          sValue                         = rset.getString(1);
        }
      }
      finally
      {
        rset.close();
      }
    }
    finally
    {
      pst.close();
    }

    if(sValue == null || "".equals(sValue))
    {
      throw new IOException("[OracleDBBackupEngine.getOracleVersion] Unable to run " + sSQL);
    }

    if(sValue.indexOf("8i") != -1)
    {
      return 8;
    }
    else if(sValue.indexOf("9i") != -1)
    {
      return 9;
    }
    else if(sValue.indexOf("10g") != -1)
    {
      return 10;
    }
    else if(sValue.indexOf("11g") != -1)
    {
      return 11;
    }
    else
    {
      String sMsg                    = res.getMessage("ORA_VERSION_NOT_SUPPORTED", sValue);
      throw new IOException(sMsg);
    }
  }

  /**
   * Reads the server path of the library file for DBMS_SUMADV_LIB from DBA_LIBRARIES, using the
   * last row read if there are several. No value raises IOException.
   */
  private final String getOracleHome()
    throws IOException, SQLException
  {
    if(aborted) throw new StopByUserException();
    String sValue                  = null;

    // get Oracle Home
    String sSQL                    = "SELECT file_spec FROM DBA_LIBRARIES WHERE library_name = 'DBMS_SUMADV_LIB'";
    PreparedStatement pst          = conn.prepareStatement(sSQL);
    try
    {
      ResultSet rset               = pst.executeQuery();
      try
      {
        while(rset.next())
        {
          sValue                         = rset.getString(1);
        }
      }
      finally
      {
        rset.close();
      }
    }
    finally
    {
      pst.close();
    }

    if(sValue == null || "".equals(sValue))
    {
      throw new IOException("[OracleDBBackupEngine.getOracleHome] Unable to run "+ sSQL);
    }

    // two levels above the library file
    return
      FileUtil.getParentDir(
      FileUtil.getParentDir(sValue));
  }

  // Accessors used by the listener and copier classes
  static final ObcRes getRes()
  {
    return res;
  }

  /**
   * Returns the value it set, so callers can use the call as an expression.
   */
  static final boolean setAborted(OracleDbBackupEngine engine, boolean aborted)
  {
    engine.aborted = aborted;
    return aborted;
  }

  static final Thread getCopyThread(OracleDbBackupEngine engine)
  {
    return engine.copyThread;
  }

  static final Process getCopyProcess(OracleDbBackupEngine engine)
  {
    return engine.copyProcess;
  }

  static final Process setCopyProcess(OracleDbBackupEngine engine, Process copyProcess)
  {
    engine.copyProcess = copyProcess;
    return copyProcess;
  }

  static final BackupSetEvent getEventSource(OracleDbBackupEngine engine)
  {
    return engine.eventSource;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    throw (T)t;
  }
}
