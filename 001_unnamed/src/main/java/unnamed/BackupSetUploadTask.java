/*
 * Uploads one backup set's block files to a server and wraps the upload in set-level requests.
 * runBackupSet calls addBackupSet, downloadRemoteFiles, purgeBackupSet and uploadBlocks in that
 * order, then calls endBackupSet, which sends the uploader's stop key. Each server step retries
 * after sleeping, and all of them eventually give up; most do so quietly and let the sequence go
 * on. The stopped flag is set when the server reports quota exceeded, and it ends block retries
 * and the listing download. counter supplies a sequence number to each request built here.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventListener;

public class BackupSetUploadTask
    implements Runnable
{
  /**
   * Sorts the block files so they are uploaded in a fixed order.
   */
  private static final Comparator fileOrder = new FileOrderComparator();
  private EventListener logListener = new ConsoleLogger2(this);

  private LanguageBundle messages = AppContext.getResources();

  private boolean stopped = false;
  private boolean ended = false;

  private BackupSetEvent event = null;

  /**
   * Sleeps between retries in sendBlock, addBackupSet, purgeBackupSet and endBackupSet; retryDelay
   * is used only by downloadRemoteFiles.
   */
  private PausableTimer delay = new PausableTimer();
  /**
   * Capacity-one queue handed to the uploader session.
   */
  private WaitableSlot executor = new BoundedBlockingQueue(1);
  private BackupBlockUploader session;
  /**
   * Shared with the uploader session; each request built here takes counter.nextValue(), so the
   * numbers keep rising across all steps.
   */
  private Counter counter;
  private String backupSetName;
  private String group;
  private String host;
  private String user;
  private String key;
  private String password;
  private File dataDir;
  private PausableTimer retryDelay = new PausableTimer();
  /**
   * Set true once runBackupSet's finally block has run, whether or not the steps succeeded.
   */
  private boolean done = false;

  private String logPrefix;

  public BackupSetUploadTask(String aKey, String aPassword,
                             String aBackupSetName,
                             String aUser, String aGroup, String aHost,
                             File aDataDir)
  {
    event = new BackupSetEvent();
    counter = new Counter();

    session = new BackupBlockUploader(aKey, aPassword, aBackupSetName, aUser,
                                      executor, counter, aGroup, aHost, aDataDir,
                                      event);

    backupSetName = aBackupSetName;
    group = aGroup;
    host = aHost;
    user = aUser;
    key = aKey;
    password = aPassword;
    dataDir = aDataDir;

    // Rebuilt in run with the running thread's name in front.
    logPrefix = "[" + group + "." + aBackupSetName + "] ";
  }

  public final void run()
  {
    logPrefix = Thread.currentThread().getName() + "[" + group + "." + backupSetName + "] ";
    // The logger is attached only while the run lasts and is detached in finally, even when
    // runBackupSet throws.
    event.addListener(logListener);
    try
    {
      runBackupSet();
    }
    catch (Exception ex)
    {
      event.fireLogErrorEvent(ex);
      return;
    }
    finally
    {
      event.removeListener(logListener);
    }
  }

  private final void runBackupSet()
  {
    try
    {
      // addBackupSet and purgeBackupSet swallow their failures after ten tries, so a failed step
      // does not stop the later ones.
      addBackupSet();

      downloadRemoteFiles();

      purgeBackupSet();

      uploadBlocks();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return;
    }
    finally
    {
      // Runs even when an earlier step throws, so the end request is always attempted and done is
      // always set.
      endBackupSet();

      event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Upload BackupSet " + backupSetName +
                             " Completed");
      done = true;
    }
  }

  private final void uploadBlocks()
  {
    // listFiles returns null when the block folder is missing or is not a directory; that case
    // only prints a message.
    File[] files = new File(dataDir, "block").listFiles();
    if (files != null)
    {
      Arrays.sort(files, fileOrder);

      for (int i = 0; ( (files != null) && (i < files.length)); i++)
      {
        try
        {
          File blockFile = files[i];

          // Subfolders inside the block folder are skipped, not walked.
          if (!blockFile.isDirectory())
          {
            String logMsg = DateUtil.getTimestamp() + logPrefix + " Uploading BackupBlock :" + blockFile.getName();
            System.out.println(logMsg);

            // 4 * 8 * 1024 gives a 32768-byte read buffer.
            InputStream in = new BufferedInputStream(new FileInputStream(blockFile),
                4 * 8 * 1024);

            try
            {
              // the request is created reflectively through the constructor of the request class
              final Class[] SIGNTURE = new Class[]
                  {
                  classCache == null ? (classCache = classForName("java.lang.String")) : classCache, classCache == null ? (classCache = classForName("java.lang.String")) : classCache, classCache == null ? (classCache = classForName("java.lang.String")) : classCache, classCache == null ? (classCache = classForName("java.lang.String")) : classCache, Integer.TYPE, classCache == null ? (classCache = classForName("java.lang.String")) : classCache, classCache == null ? (classCache = classForName("java.lang.String")) : classCache};
              // Each block takes a fresh counter value, placed fifth to match Integer.TYPE in the
              // signature.
              final Object[] PARAMETERS = new Object[]
                  {group, host, backupSetName, user, new Integer(counter.nextValue()), key, password};

              // The throwaway instance only supplies its runtime class, whose seven-argument
              // constructor then builds the real request.
              BaseServerRequest request =
                  (BaseServerRequest) (new BackupBlockImpl("", "", "", "", 0, key, password)).getClass().
                  getConstructor(SIGNTURE).
                  newInstance(PARAMETERS);

              request.setDataStream(in);
              request.setLoginInfo(group, host, backupSetName, user);

              // sendBlock may throw after its retries run out; the catch below logs the message
              // and the loop moves on to the next block.
              sendBlock(request);

              request.finish();
            }
            finally
            {
              // Closing in finally releases the file even when sending or finishing fails.
              in.close();
            }
          }
        }
        catch (Exception ex)
        {
          // A failure on one block is logged, and the remaining blocks are still tried.
          event.fireLogErrorEvent(ex.getMessage());
        }

      }
    }
    else
    {
      String logMsg = DateUtil.getTimestamp() + logPrefix + " No Files in " + dataDir.getAbsolutePath();

      System.out.println(logMsg);
    }
  }

  /**
   * Reads the server's reply for one block and decides whether to stop, give up or retry. OK ends
   * the loop. QUOTA_EXCEEDED sets stopped, fires the quota events and ends it. RETRY and
   * IOException fall through to the retry path. Any other reply logs its parsed error, if there is
   * one, and ends it. Other exceptions are logged and end it. Once stopped is set, later calls
   * return at once without reading a reply.
   */
  private final void sendBlock(BaseServerRequest aRequest) throws Exception
  {
    long iCount = 0;
    long retryInterval = 60000L;
    // iCount rises after each failed pass and is checked before sleeping. Failures 1 to 180 each
    // sleep 60 s; the 181st gives iCount 181 > 180 and throws, so retries last about three hours.
    long maxRetry = 180L;
    while (true)
    {

      if (stopped)
      {
        // Closed
        break;
      }

      BufferedReader br = null;
      try
      {
        InputStream in = aRequest.getReplyStream();
        try
        {
          br = new BufferedReader(new InputStreamReader(in));

          // Only the first line of the reply is compared.
          String serverReply = br.readLine();

          // block sent successfully
          if ("<Reply><OK/></Reply>".equals(serverReply))
          {
            break;
          }
          else if ("<Reply><QUOTA_EXCEEDED/></Reply>".equals(serverReply))
          {
            stopped = true;
            String quotaExceededMsg = messages.getMessage("BS_QUOTA_EXCEEDED");

            String warning0 = DateUtil.getTimestamp() + logPrefix + quotaExceededMsg;
            event.fireLogErrorEvent(warning0);

            String warning1 = "<Reply><QUOTA_EXCEEDED/></Reply>";
            event.fireInterruptedByQuotaEvent(warning1);
            event.fireQuotaExceededEvent(warning1);
            break;
          }
          else if ("<Reply><RETRY/></Reply>".equals(serverReply))
          {
            String msg = DateUtil.getTimestamp() + logPrefix + "[ServerReplyRetry]" +
                messages.getMessage("BS_RETRY_SENDING_BLOCK", new Long(retryInterval / 1000));
            event.fireLogInfoEvent(msg);
          }
          else
          {

            String errMsg = ReplyParser.getErrorMessage(serverReply);
            // An empty parsed message means nothing is logged, but the block is still abandoned.
            if (! ("".equals(errMsg)))
            {

              String warning0 = DateUtil.getTimestamp() + logPrefix + errMsg;
              event.fireLogErrorEvent(warning0);
            }
            break;
          }
        }
        finally
        {
          in.close();
          if (br != null)
          {
            br.close();
          }
        }
      }
      catch (IOException ioe)
      {
        String msg = DateUtil.getTimestamp() +
            logPrefix + "[IOException]" +
            messages.getMessage("BS_RETRY_BLOCK", new Long(retryInterval / 1000),
                        ioe.
                        getMessage());
        event.fireLogInfoEvent(msg);
      }
      catch (Exception ex)
      {
        String errInfo = DateUtil.getTimestamp() + logPrefix + "[UploadBackupBlockCmd.sendRequest]" +
                         "[UnknownException] Skip uploading current block. Error='" + ex.getMessage() + "'";
        event.fireLogErrorEvent(errInfo);

        break;
      }

      if (stopped)
      {
        break;
      }

      iCount++;
      if (iCount > maxRetry)
      {
        String errInfo = DateUtil.getTimestamp() + logPrefix +
            "[Error][UploadBackupBlockCmd.sendRequest] " +
            "Maximum retry reached";
        event.fireLogInfoEvent(errInfo);
        Exception ex = new Exception(errInfo);
        event.fireLogErrorEvent(ex);

        // Thrown to uploadBlocks, which logs it and goes on with the next block.
        throw ex;
      }
      delay.sleep(retryInterval);

      String msg = DateUtil.getTimestamp() + logPrefix + "[UploadBackupBlockCmd.sendRequest] " + "Retrying last block ...";
      event.fireLogInfoEvent(msg);

    } // end while loop
  }

  private final void endBackupSet()
  {
    event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Logging EndBackup '" + backupSetName + "' ...");

    // Up to ten tries; a false checkReply waits 60 s, even after the tenth, and the completion
    // message is logged either way.
    for (int i = 0; i < 10; i++)
    {
      // The stop key is read again on each attempt.
      String lastBlk = session.getStopKey();
      EndBackupRequest2 endRequest =
          new EndBackupRequest2(group, host, backupSetName, user, counter.nextValue(),
                                lastBlk, key, password);
      if (endRequest.checkReply(event))
      {
        break;
      }
      else
      {
        delay.sleep(60000);
      }
    }


    event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Logged EndBackup '" + backupSetName + "'.");
  }

  private final void addBackupSet()
  {
    event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Adding BackupSet '" + backupSetName + "' ...");

    // Ten tries with 60 s between them; after the last failure the method returns normally without
    // a success message.
    for (int i = 0; i < 10; i++)
    {
      try
      {
        AddBackupSetCmd cmd =
            new AddBackupSetCmd(group, host, backupSetName, key, password);
        cmd.execute(event);

        event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Added BackupSet '" + backupSetName + "'.");
        return;
      }
      catch (Exception ex)
      {
        String errInfo = DateUtil.getTimestamp() + logPrefix + " [BackupSetCmd.addBackupSet]: " +
                         "Error logging end to server. Exception = '" + ex.getMessage() + "'";
        event.fireLogInfoEvent(errInfo);
        event.fireLogErrorEvent(ex);
        delay.sleep(60000);
      }
    }
  }

  private final void purgeBackupSet()
  {
    event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Purging BackupSet '" + backupSetName + "' ...");

    // Same ten-try pattern as addBackupSet.
    for (int i = 0; i < 10; i++)
    {
      try
      {
        PurgeRequest request = new PurgeRequest(group, host, backupSetName, key, password);
        request.sendPurge(event);

        event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + " Purged BackupSet '" + backupSetName + "'.");
        return;
      }
      catch (Exception ex)
      {
        String errInfo = DateUtil.getTimestamp() + logPrefix + " [BackupSetCmd.purgeBackupSet]: " +
                         "Error logging end to server. Exception = '" + ex.getMessage() + "'";
        event.fireLogInfoEvent(errInfo);
        event.fireLogErrorEvent(ex);
        delay.sleep(60000);
      }
    }
  }

  private final void downloadRemoteFiles()
  {
    if (stopped) return; // exit if the process already stopped

    XmlDocumentParser docParser = new XmlDocumentParser();

    event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix +
                           messages.getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));

    long retryInterval = 300000L; // 300 sec
    // 3 h in ms divided by 300000 ms gives 36 attempts.
    long maxRetry = (3L * 60L * 60L * 1000L) / retryInterval;

    int iCount = 0;

    while (true)
    {
      // iCount is counted after each failure, so the 36th failure ends the loop at the next check.
      if (iCount >= maxRetry || stopped) break; // retry for 3 hours
      try
      {
        RemoteListCmd cmd = new RemoteListCmd(group, host, backupSetName, user,
            counter.nextValue(), key, password);

        InputStream in = cmd.getReplyStream();

        // The reply stream is decoded before the XML parser reads it.
        InputStream din = new DecodingStream(in);
        try
        {
          docParser.parse(din);
        }
        finally
        {
          din.close();
        }

        event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix +
                               messages.getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
        return;
      }
      catch (Exception ex)
      {
        if (!stopped)
        {
          event.fireLogInfoEvent(DateUtil.getTimestamp() + logPrefix + ex.getMessage());

          messages.getMessage("BS_RETRY_SENDING_BLOCK", new Long(retryInterval / 1000));

          // Each failed try waits 300 s unless stopped is set.
          retryDelay.sleep(retryInterval);
        }

        iCount++;

      }
    }
    // Reached only after all 36 tries fail or stopped is set; the system-interrupt event fires
    // only in the first case.
    if (!stopped)
    {
      event.fireInterruptedBySystemEvent(DateUtil.getTimestamp() + logPrefix +
                                         messages.getMessage("GET_REMOTE_LIST_ERROR"));
    }
  }

  /**
   * Filled lazily with String's Class and shared by all instances; the signature array reuses it
   * for every String slot.
   */
  static Class classCache;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which needs
   * no throws clause where it is called.
   */
  final static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
