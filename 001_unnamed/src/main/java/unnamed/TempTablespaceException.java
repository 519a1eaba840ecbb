package unnamed;

import java.sql.SQLException;

/**
 * Thrown when a tablespace is temporary and cannot be put into backup mode; it is skipped.
 */
public class TempTablespaceException extends SQLException
{
    /**
     * A SQLException, so it passes through code that catches SQL errors.
     */
    public TempTablespaceException(String message)
    {
        super(message);
    }
}
