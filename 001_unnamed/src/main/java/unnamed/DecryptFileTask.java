/*
 * Holds what a background decryption needs: the file list, the key file, the destination folder
 * and the event source. Started as a Runnable, it runs decryptFiles. Each task builds its own
 * label strings and two comparators at construction, and both comparators receive the task itself.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;

public class DecryptFileTask
    extends BackgroundTask
    implements Runnable
{

  public DecryptFileTask(ArrayList fileList, String fileName,
                         File destDir, File keyFile,
                         EventDispatcher backupSet, Dialog dialog)
  {
    super(backupSet, fileName, dialog);
    this.fileList = fileList;
    this.sourceName = fileName;
    this.destDir = destDir;
    this.keyFile = keyFile;
    this.backupSet = backupSet;
  }

  /**
   * Any exception from decryptFiles is rethrown unchecked, so failures reach the caller of run.
   */
  public void run()
  {
    try
    {
      this.decryptFiles();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Does nothing in this class; since run only calls this method, a subclass that overrides it
   * supplies the actual decryption.
   */
  protected void decryptFiles()
      throws NoSuchPaddingException, IOException,
      InvalidKeyException, NoSuchAlgorithmException,
      BackupException4, CancelledException
  {
  }

  private static final boolean isWindows = System.getProperty("os.name").
      startsWith("Windows");

  /**
   * Loaded once when the class is initialised, so every task reads its labels from the same
   * resource object.
   */
  protected static final ObcRes res = AppContext.getResources();
  protected final String decryptFullLabel = res.getString("DECRYPT_FULL_FILE");
  protected final String decryptDeltaLabel = res.getString("DECRYPT_DELTA_FILE");

  protected EventDispatcher backupSet;

  protected Comparator fullFileComparator = new TaskNameComparator(this);
  protected Comparator deltaFileComparator = new BackupVersionComparator(this);

  protected ArrayList fileList;
  protected String sourceName;

  protected File keyFile;
  protected File destDir;

}
