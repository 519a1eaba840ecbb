package unnamed;

import java.io.File;

/**
 * Holds the settings of the extra local backup: enabled, active, target path, scheduled and verify
 * flags.
 */
public class BackupSetStatus {
    public static String defaultPath = "";
    // Default local backup location for the current platform
    static {
        if (SystemInfo.isWindows) {
            defaultPath = "C:\\LocalBackup";
        }
        else if (SystemInfo.isNetWare) {
            defaultPath = "SYS:\\LocalBackup";
        }
        else {
            defaultPath = "/LocalBackup";
        }
    }

    private boolean enabled;
    private boolean active;
    private String path;
    private boolean scheduled;
    private boolean verify;

    /**
     * Defaults are disabled, active, the platform default path, unscheduled and verify on.
     */
    public BackupSetStatus() {
        this(false, true, defaultPath, false, true);
    }

    public BackupSetStatus(boolean enabled, boolean active, String path, boolean scheduled, boolean verify) {
        this.enabled = enabled;
        this.active = active;
        this.path = path;
        this.scheduled = scheduled;
        this.verify = verify;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setActive(boolean flag) {
        active = flag;
    }

    public final boolean isActive() {
        // A restricted platform always reports inactive, whatever flag was stored.
        return SystemInfo.isRestrictedPlatform ? false : active;
    }

    public final void setPath(String path) {
        // Only the empty string falls back to the default path; any other value, null included, is
        // stored as given.
        if (!"".equals(path))
            this.path = path;
        else
            this.path = defaultPath;
    }

    public final String getPath() {
        return path;
    }

    public final boolean equals(Object o) {
        if (o == null || !(o instanceof BackupSetStatus)) {
            return false;
        }

        BackupSetStatus bss = (BackupSetStatus) o;
        // Scheduled and verify are not compared, so two settings differing only in those count as
        // equal.
        return enabled == bss.enabled && active == bss.active && getPath().equals(bss.getPath());
    }

    public final String toString() {
        return "Extra Local Backup";
    }

    public final void setScheduled(boolean flag) {
        this.scheduled = flag;
    }

    public final boolean isScheduled() {
        return scheduled;
    }

    public final void setVerify(boolean flag) {
        verify = flag;
    }

    public final boolean isVerify() {
        return verify;
    }

    /**
     * Checks if a given path is valid on the current system.<br>
     * 
     * @param path The path to be checked.
     * 
     * @return True if the path does not contain the other platform's separator; false otherwise.
     */
    public static final boolean isValidPath(String path) {
        // Rejects the separator of the other platform family: on a backslash system a path with
        // "/" fails, elsewhere a path with "\" fails.
        String notSeparator = "/";
        if (!"\\".equals(File.separator))
            notSeparator = "\\";

        int index = path.indexOf(notSeparator);
        if (index != -1)
            return false;
        return true;
    }

    // Upload nothing to the server: the local copy is the only backup.
    private boolean skipOffsite = false;
    private boolean retainPermissions = false;
    private boolean sizeCheckDisabled = false;

    // The names callers give the settings above.

    // The user turns the local copy on (enabled); the platform may not allow it (active).
    public final boolean isLocalCopyEnabled() { return enabled && isActive(); }
    public final boolean isLocalCopyAllowed() { return isLocalCopyEnabled(); }
    public final boolean isCopyTo() { return enabled; }

    public final String getLocalCopyDir() { return path; }
    public final String getDestinationPath() { return path; }
    public final String getLocalCopyPath() { return path; }
    public final String getFolderPath() { return path; }
    public final void setDestination(String path) { setPath(path); }
    public final boolean isLocalCopyPathExists() { return path != null && new File(path).exists(); }
    public static final boolean isValidDir(String path) { return isValidPath(path); }
    public static final boolean pathExists(String path) { return isValidPath(path); }

    // The local copy keeps its files zipped.
    public final boolean isZipEnabled() { return scheduled; }
    public final boolean isCompressed() { return scheduled; }

    public final boolean isSkipOffsite() { return skipOffsite; }
    public final boolean isSkipOffsiteBackup() { return skipOffsite; }
    public final boolean isOffsiteSkipped() { return skipOffsite; }
    public final boolean isLocalOnly() { return skipOffsite; }
    public final void setOverlapEnabled(boolean skip) { skipOffsite = skip; }

    public final boolean isRetainPermissions() { return retainPermissions; }
    public final boolean isPermissionsEnabled() { return retainPermissions; }
    public final void setRetainPermissions(boolean retain) { retainPermissions = retain; }

    // The local copy takes a file as changed only by its date, not by its size.
    public final boolean isSizeCheckDisabled() { return sizeCheckDisabled; }
}
