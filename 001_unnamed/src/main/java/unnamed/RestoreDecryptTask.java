/*
 * Decrypts a restore job's files into a local destination and reports progress through an event
 * view. execute registers a listener, runs decryptSet and removes the listener in finally.
 * decryptSet checks the destination by writing a probe file, works out a restore set name, builds
 * the restore tree and passes it to LocalDecryptCommand, then closes the tree. Cancellation uses a
 * static flag that decryptSet clears on entry and tests before and after building the tree, so
 * every instance shares one flag.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;

public class RestoreDecryptTask
{
  /**
   * Loaded once for the class and used to read all the message texts below.
   */
  private static ObcRes bundle = AppContext.getResources();

  private EventDispatcher view;
  private RestoreJob restoreSource;
  private Dialog parentDialog;
  private String destination;

  private final String skipMessage = bundle.getMessage("ONLINE_RESTORE_CMD_SKIP_MSG");
  private final String startMessage = bundle.getMessage("DECRYPT_MGR_START_MSG");
  private final String listingMessage = bundle.getMessage("DECRYPT_CMD_DOWNLOADING_FILELIST_MSG");
  private final String endMessage = bundle.getMessage("DECRYPT_MGR_END_MSG");
  protected final String noFileMessage = bundle.getMessage("NO_FILE_FOUND_CMD");
  private String backupSetName;

  private AppContext context;
  /**
   * Static and never changed in this class, so applyTimestamp always writes 0L.
   */
  private static long timestamp = 0L;

  private EventListener listener = new DecryptTaskListener(this);
  private static boolean cancelled = false;
  private Comparator comparator = new RestoreDecryptComparator(this);

  public RestoreDecryptTask(AppContext context, RestoreJob restoreSource,
                          String backupSetName,
                          String destination, EventDispatcher view,
                          Dialog parentDialog
                          )
  {
    this.context = context;
    this.restoreSource = restoreSource;
    this.view = view;
    this.destination = destination;
    this.backupSetName = backupSetName;
    this.parentDialog = parentDialog;
  }

  /**
   * Runs synchronously on the calling thread.
   */
  public final void start()
  {
    execute();
  }

  public final void execute()
  {
    try
    {
      view.addListener(listener);
      decryptSet();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // A CancelledException also ends up here, so a cancel shows the skip message.
      view.showMessage(ex.getMessage());
    }
    finally
    {
      cleanUp();
      view.removeListener(listener);
    }
  }

  public static final boolean isCancelled()
  {
    return cancelled;
  }

  public final void decryptSet()
      throws IOException, InterruptedException, CancelledException
  {
    // Clearing on entry means a cancel from an earlier run does not stop this one.
    cancelled = false;

    enableWindowsPrivileges();

    applyTimestamp();

    String restoreSetName = "";
    File metaDataDir = new File(destination);

    view.showStartMessage(startMessage);

    // An unwritable destination ends the run after the start message, with no end message.
    if (! (this.isWritable(metaDataDir)))
    {
      String msg = bundle.getMessage("UNWRITABLE_DIR", metaDataDir.getAbsolutePath());
      view.showMessage(msg);
      return;
    }

    view.showMessage(this.listingMessage);

    // Worked rule: one file and no folders gives that file's parent path, or "" if it is null.
    // Otherwise exactly one top folder and no files gives that folder. Any other case keeps "",
    // every entry under its full path.
    if (! ("".equals(destination)))
    {
      if ( (restoreSource.getFiles().size() ==
            1) && (restoreSource.getFolders().size() == 0))
      {
        restoreSetName = FileUtil.getParentPath( (String) restoreSource.getFiles().get(0));
        if (restoreSetName == null)
        {
          restoreSetName = "";
        }
      }
      else
      {
        ArrayList foldersList = restoreSource.getTopFolders();
        if (foldersList.size() == 1 && restoreSource.getFiles().size() == 0)
        {
          restoreSetName = (String) foldersList.get(0);
        }
      }
    }

    // Checked before the tree is built and again after it, so a cancel made while the tree is
    // being built is also caught.
    if (cancelled)
    {
      throw new CancelledException(skipMessage);
    }

    DownloadSetTreeNode restoreTree = BackupRestoreUtil.buildRestoreTree(restoreSource, view);

    if (cancelled)
    {
      throw new CancelledException(skipMessage);
    }
    try
    {
      if (restoreTree.isEmpty())
      {
        view.showMessage(noFileMessage);
      }
      else
      {
        try
        {
          // For this application name, decrypted metadata goes to ipc/DecryptSet under the app
          // data folder instead of the chosen destination.
          if ("Microsoft Exchange Mail (MAPI)".equals(restoreTree.getAppName()))
          {
            metaDataDir = new File(context.getDataDir(),
                                   "ipc" + File.separator + "DecryptSet");
          }

          LocalDecryptCommand localRestore =
              new LocalDecryptCommand(restoreSetName, metaDataDir,
                                      backupSetName, view,
                                      parentDialog, restoreSource.getOptions());

          localRestore.restoreTree(restoreTree);
          localRestore.overwriteMode = -1;
          view.showEndMessage(this.endMessage);
        }
        catch (Exception ex)
        {
          // Errors from decrypting are shown as the end message and are not rethrown.
          view.showEndMessage(ex.getMessage());
        }
      }
    }
    finally
    {
      // The tree is closed even when it is empty or decryption fails.
      restoreTree.closeTree();
    }
  }

  /**
   * Tests writability by creating the folder, writing one byte to Test.tmp and deleting it.
   * mkdirs' result is ignored, so a folder that cannot be made shows up as an IOException on open
   * and gives false. An existing Test.tmp there is overwritten and deleted.
   */
  protected final boolean isWritable(File aDir)
  {
    File file = new File(aDir, "Test.tmp");
    try
    {
      aDir.mkdirs();
      OutputStream out = new FileOutputStream(file);
      try
      {
        out.write(1);
      }
      finally
      {
        out.close();
        file.delete();
      }
      return true;
    }
    catch (IOException ioe)
    {
      return false;
    }
  }

  private final void cleanUp()
  {
  }

  public final void applyTimestamp()
  {
    // Copies this class's static timestamp into RestoreState's static field.
    RestoreState.timestamp = timestamp;
  }

  private final void enableWindowsPrivileges()
  {
    // Privileges are requested only when AppConfig.isWindowsNtFamily is set.
    if (AppConfig.isWindowsNtFamily)
    {
      WindowsUtil util = new WindowsUtil();
      util.enableRestorePrivilege();
      util.enableBackupPrivilege();
    }
  }

  // sets the cancel flag and returns the new value
  static final boolean setCancelled(boolean value)
  {
    // Read by isCancelled and by the checks in decryptSet.
    cancelled = value;
    return value;
  }
}
