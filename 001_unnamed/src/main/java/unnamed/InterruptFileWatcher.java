/*
 * Background thread for a backup set task that refreshes a running flag file and watches for a
 * stop file between waits on the task's sleep timer. It stops when the task finishes or is
 * cancelled. It also stops when the stop file appears, after reporting from its first line whether
 * the scheduler or a user caused the interrupt. Both flag files are closed on exit, and I/O errors
 * are logged through the task's event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptFileWatcher extends Thread
{
   private final BackupSetTask owner;

   InterruptFileWatcher(BackupSetTask owner)
   {
      this.owner = owner;
   }

   private final void readInterruptReason()
   {
      try
      {
         File stopFile = BackupSetTask.getBackupSet(owner).getStopFile();
         BufferedReader br = new BufferedReader(new FileReader(stopFile));

         try
         {
            // Only an exact first line of SCHEDULER counts as a scheduler interrupt; any other
            // line, or null for an empty file, is reported as a user interrupt.
            String reason = br.readLine();

            if ("SCHEDULER".equals(reason))
            {
               BackupSetTask.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
            }
            else
            {
               BackupSetTask.getEvent(owner).fireInterruptedByUserEvent(reason);
            }
         }
         finally
         {
            br.close();
         }
      }
      catch (IOException e)
      {
         // An unreadable stop file is still reported, as a user interrupt with an empty reason.
         BackupSetTask.getEvent(owner).fireInterruptedByUserEvent("");
      }
   }

   public final void run()
   {
      try
      {
         FlagFile runningFlag = new FlagFile(BackupSetTask.getBackupSet(owner).getRunningFile());
         FlagFile stopFlag = new FlagFile(BackupSetTask.getBackupSet(owner).getStopFile());

         runningFlag.write("UPLOAD");

         try
         {
            for (int count = 1; !BackupSetTask.isCancelled(owner);)
            {
               BackupSetTask.getSleepTimer(owner).waitFor(2000L);

               if (BackupSetTask.isFinished(owner))
               {
                  break;
               }
               else if (stopFlag.isPresent())
               {
                  readInterruptReason();

                  break;
               }
               else
               {
                  // count starts at 1, so the flag is rewritten on passes 30, 60 and so on, and
                  // garbage collection is requested on passes 15, 30, 45 and so on.
                  if (count % 30 == 0) runningFlag.write("UPLOAD");
                  if (count % 15 == 0) System.gc();
                  count++;
               }
            }
         }
         finally
         {
            runningFlag.close();
            stopFlag.close();
         }
      }
      catch(IOException e)
      {
         BackupSetTask.getEvent(owner).fireLogErrorEvent(e);
      }
   }
}
