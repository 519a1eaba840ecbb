/*
 * Keeps a running flag file under <home>/ipc/ShadowCopy while its BackupSetCmd works. It creates
 * the flag, polls on the command's poll timer, and on exit deletes both the flag and any stop
 * file, so a leftover stop file cannot end the next monitor at its first poll. An IOException is
 * logged through the command's backup set event.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

class ShadowCopyMonitor extends Thread
{

    ShadowCopyMonitor(BackupSetCmd backupsetcmd, String s)
    {
        super(s);
        owner = backupsetcmd;
    }

    public final void run()
    {
        FlagFile flagFile;
        FlagFile flagFile1;
        try {
            flagFile = new FlagFile(new File((new StringBuffer()).append(BackupSetCmd.getContext(owner).getHomePath()).append(File.separator).append("ipc").append(File.separator).append("ShadowCopy").append(File.separator).append("running").toString()));
            flagFile1 = new FlagFile(new File((new StringBuffer()).append(BackupSetCmd.getContext(owner).getHomePath()).append(File.separator).append("ipc").append(File.separator).append("ShadowCopy").append(File.separator).append("stop").toString()));
            flagFile.touch();
            try {
                // polls every 2 seconds until cancelled, completed or a stop file appears
                for (int i = 1; !BackupSetCmd.isCancelled(owner); i++) {
                    BackupSetCmd.getPollTimer(owner).sleep(2000L);
                    if (BackupSetCmd.isCompleted(owner) || flagFile1.exists())
                        break;
                    // With 2-second polls, i % 30 refreshes the running flag about every 60
                    // seconds, and i % 15 requests garbage collection and finalization about every
                    // 30 seconds.
                    if (i % 30 == 0)
                        flagFile.touch();
                    if (i % 15 == 0) {
                        System.gc();
                        System.runFinalization();
                    }
                }

            } finally {
                flagFile.delete();
                flagFile1.delete();
            }
        } catch (IOException ioexception) {
            BackupSetCmd.getBackupSetEvent(owner).fireLogErrorEvent(ioexception);
        }
    }

    private final BackupSetCmd owner;
}
