/*
 * Creates a test block for a backup set. With only a home directory, main opens a dialog that
 * supplies the runner; with a set name and target directory it builds the runner directly. Both
 * paths initialise the context, then run the BackupSetRunner2 under a thread name made of the
 * prefix plus the current milliseconds. It runs in the calling thread on Windows and in a joined
 * new thread elsewhere. The process exits 0 on success and -1 on any Throwable.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;

public class CreateTestBlock extends ObmCallInterface
{
   public final static String AHSAYOBM_CREATEBLOCK_THREAD_PREFIX = "OBM_CREATEBLOCK_";

   private final static void runBlockCreation(AppContext jobContext, String backupSetName, String targetDir) throws IOException, InterruptedException, BackupException2, DataFormatException
   {
      initContext(jobContext);
      BackupSetRunner2 bsr = new BackupSetRunner2(jobContext, backupSetName, new File(targetDir));
      if (bsr == null)
         return;
      String name = AHSAYOBM_CREATEBLOCK_THREAD_PREFIX + Long.toString(System.currentTimeMillis());
      // The join makes the method return only after the run ends, so the System.exit in main
      // cannot cut the work short.
      if (AppConfig.isWindows)
      {
         Thread.currentThread().setName(name);
       bsr.run();
      }
      else
      {
         Thread t = new Thread(bsr, name);
         t.start();
         t.join();
      }
   }

   private final static void runBlockDialog(AppContext jobContext) throws Exception
   {
      BackupSetEvent bse = new BackupSetEvent();
      bse.addListener(new BackupSetAdapter());
      initContext(jobContext);
      if (AppConfig.isWindows)
      {
         try
         {
            // Any look-and-feel failure is swallowed, so the dialog still opens with the default
            // look.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
         }
         catch(Exception e) {}
      }

      JSelectBsetToBlockDialog jsbtbd = new JSelectBsetToBlockDialog(jobContext);
      jsbtbd.setVisible(true);

      // The runner gets this low priority too: on Windows it runs in this thread, and elsewhere a
      // new Thread starts with its creator's priority.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      BackupSetRunner2 bsr = jsbtbd.getCommand();

      // A null command means the dialog produced no runner, so nothing runs and nothing is
      // printed.
      if (bsr == null)
        return;

      String name = AHSAYOBM_CREATEBLOCK_THREAD_PREFIX + Long.toString(System.currentTimeMillis());
      if (AppConfig.isWindows)
      {         
			Thread.currentThread().setName(name);
	        bsr.run();	        
      }
      else
      {
         Thread t = new Thread(bsr, name);
			t.start();
			t.join();
      }
      
	  System.out.println("[" + BackupSetRunner2.getBackupSetName() + "] CreateBlock Finished");
   }

   public final static void main(String[] args)
   {
      try
      {
         // A missing first argument throws here and is caught below, exiting with -1.
         String dirPath = args[0];

         File dir = new File(dirPath);
         if (! dir.exists() || !dir.isDirectory())
            throw (new Exception("[CreateTestBlock.main] OBM_HOME '" + dir.getAbsolutePath() + "' does not exist."));

         // With exactly one argument the ternary always picks defaultSettingHome, and the dialog
         // path ends the process.
         if (args.length < 2)
         {
            String settingHome = args.length > 1 ? args[1] :
                                 defaultSettingHome (dirPath);
            runBlockDialog(new AppContext(dirPath, settingHome));
            System.exit(0);
         }

         // Exactly two arguments print the usage line and exit with -1.
         if (args.length < 3)
         {
            System.err.println("Usage: java CreateTestBlock [OBM_HOME] [BACKUP-SET] [TO-DIR] [SETTING_HOME]");
            System.exit(-1);
         }

		 String bset   = args[1];
	     String toDir  = args[2];
		 String settingHome = args.length > 3 ? args[3] :
									  defaultSettingHome (dirPath);

		 File setting = new File(settingHome);
		 if (! setting.exists() || !setting.isDirectory())
            throw (new Exception("[CreateTestBlock.main] SETTING_HOME '" + setting.getAbsolutePath() + "' does not exist."));


         runBlockCreation(new AppContext(dirPath, settingHome), bset, toDir);
         System.exit(0);
      }
      catch(Throwable t)
      {
         t.printStackTrace(System.err);
         System.exit(-1);
      }
   }
}
