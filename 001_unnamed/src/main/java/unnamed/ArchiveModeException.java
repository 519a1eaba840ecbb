package unnamed;

import java.sql.SQLException;

/**
 * Thrown when the Oracle database does not run in ARCHIVELOG mode, so it cannot be backed up
 * online.
 */
public class ArchiveModeException extends SQLException
{
    public ArchiveModeException()
    {
        // The text comes from the backup engine's resources, key ORA_NOT_ARCHIVED_LOG_MODE.
        super(OracleDbBackupEngine.getRes().getMessage("ORA_NOT_ARCHIVED_LOG_MODE"));
    }
}
