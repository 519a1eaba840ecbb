/*
 * Answers the callbacks of MSExchangeBackupManager$BackupOption by passing each one, with the
 * owner, to a static method on ExchangeBackupHelper. The helper thus decides which items are
 * backed up and builds the backup file paths. Log truncation is always requested.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager$BackupOption;

class BackupOptionAdapter extends MSExchangeBackupManager$BackupOption {
    private final ExchangeBackupHelper owner;

    BackupOptionAdapter(ExchangeBackupHelper owner) {
        this.owner = owner;
    }

    public final boolean doBackup(String issuerName) {
        return ExchangeBackupHelper.checkPath(owner, issuerName);
    }

    public final boolean doBackup(String root, String baseName, String logExt, String dbNamingPolicy) {
        return ExchangeBackupHelper.checkDataPath(owner, root, baseName, logExt, dbNamingPolicy);
    }

    public final boolean doTruncateLogs() {
        return true;
    }

    /**
     * Returns ExchangeBackupHelper.isRunning(owner) unchanged, so what counts as an interruption
     * is decided entirely by the helper.
     */
    public final boolean isInterrupted() {
        return ExchangeBackupHelper.isRunning(owner);
    }

    public final String getBackupFilePath(String root, String baseName, String logExt, String jetLogRec, String jetChkPt, String jetRes2Log) {
        return ExchangeBackupHelper.buildDatabasePath(owner, root, baseName, logExt, jetLogRec, jetChkPt, jetRes2Log);
    }

    public final String getBackupFilePath(String root, String baseName, String logExt, String ext) {
        return ExchangeBackupHelper.buildLogPath(owner, root, baseName, logExt, ext);
    }
}
