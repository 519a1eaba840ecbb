package unnamed;

import java.sql.SQLException;

/**
 * Thrown when the Oracle user lacks the Java system privilege the backup needs (ORA-29532).
 */
public class NoJavaSysPrivException extends SQLException
{
    public NoJavaSysPrivException()
    {
        // Only the message is set; the SQL state stays null and the vendor code 0.
        super(OracleDbBackupEngine.getRes().getMessage("ORA_NO_JAVA_SYS_PRIV"));
    }
}
