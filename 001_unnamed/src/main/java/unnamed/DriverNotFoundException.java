package unnamed;

import java.sql.SQLException;

/**
 * Thrown when the database cannot be connected to (driver missing, host unreachable or login refused).
 */
public class DriverNotFoundException extends SQLException
{
    public DriverNotFoundException(String message)
    {
        // Carries only the message, with no SQL state or vendor code.
        super(message);
    }
}
