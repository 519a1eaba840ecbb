package unnamed;

import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;

/**
 * SystemState files of the same backup set, with removal of old files
 */
public class SystemStateFiles {
    private static final ObcRes resources = AppContext.getResources();
    private BackupFileTracker stamper;
    private String path;
    private int count;

    protected long maxAge;

    /**
     * Constructor for SystemStateFile with custom base path and max age
     * for System State files
     * 
     * @param path base path of SystemState files
     * @param maxAge max age of System State files
     * @throws SystemStateNotAvailable Throw if system state is currently not
     *             available
     */
    public SystemStateFiles(String path, long maxAge) throws SystemStateExpt$SystemStateNotAvailable {
        this.stamper = new BackupFileTracker();
        this.count = 0;

        this.path = path;
        this.maxAge = maxAge;

        // Availability is checked after the fields are set; when it fails the constructor throws
        // and no instance reaches the caller.
        if (!isNtBackupAvailable()) {
            throw new SystemStateExpt$SystemStateNotAvailable();
        }
    }

    /**
     * Constructor for SystemStateFile
     * 
     * @throws SystemStateNotAvailable Throw if system state is currently not
     *             available
     */
    public SystemStateFiles() throws SystemStateExpt$SystemStateNotAvailable {
        // This form leaves path null and maxAge 0.
        stamper = new BackupFileTracker();
        count = 0;
        if (!isNtBackupAvailable()) {
            throw new SystemStateExpt$SystemStateNotAvailable();
        }
    }

    /**
     * @param maxAge Max age of the System State directories to keep, 0 to use
     *            the configured max age
     */
    public final void deleteOldFiles(long maxAge) {
        // 0 falls back to the max age given to the constructor.
        if (maxAge == 0) {
            maxAge = this.maxAge;
        }

        File systemStateDestDir = new File(this.path);
        // Walks exactly two levels, path/<date dir>/<sub dir>, and prunes inside each second-level
        // directory. Plain files at either level are skipped. listFiles returns null for a missing
        // or non-directory path, which makes the walk a no-op.
        File[] systemStateDate = systemStateDestDir.listFiles();
        for (int i = 0; (systemStateDate != null) && (i < systemStateDate.length); i++) {
            File currentDateDir = systemStateDate[i];
            if (currentDateDir.isDirectory()) {
                File[] ssSubDirs = currentDateDir.listFiles();
                for (int j = 0; (ssSubDirs != null) && (j < ssSubDirs.length); j++) {
                    File currentSSDir = ssSubDirs[j];
                    if (currentSSDir.isDirectory()) {
                        FileUtil.deleteOlderThan(currentSSDir, maxAge, true);
                    }
                }
            }
        }
    }

    /**
     * Returns true if nt backup utility is available on the machine
     * 
     * @return nt backup utility is available or not
     */
    public final boolean isNtBackupAvailable() {
        // Only these three Windows versions can report true; every other system gets false without
        // a search.
        if (AppConfig.isWindows2000 || AppConfig.isWindowsXp || AppConfig.isWindows2003) {
            WindowsUtil windowsUtil = new WindowsUtil();
            String ntBackupPath = windowsUtil.searchPathFromLibrary("ntbackup.exe");

            // An empty result means the executable was not found by the library search.
            if (!"".equals(ntBackupPath)) {
                File ntBackupExe = new File(ntBackupPath);
                if (ntBackupExe.exists()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Append a timestamp to the prefix
     * 
     * @param prefix parent directory
     * @return prefix appending with date-time
     */
    public final String appendTimestamp(String prefix) {
        // The timestamp is formatted from maxAge, which is 0 for an instance built with the no-arg
        // constructor.
        String timeStamp = stamper.formatTimestamp(maxAge);
        StringBuffer fileName = new StringBuffer();
        fileName.append(prefix);
        fileName.append(timeStamp);

        return fileName.toString();
    }

}
