package unnamed;

/**
 * Thrown when the profile cannot be synchronised with the server.
 */
public class SyncException extends Exception
{
    /**
     * Carries only a message; there is no constructor that takes a cause.
     */
    public SyncException(String message)
    {
        super(message);
    }
}
