package unnamed;

/**
 * Thrown when a local record store cannot be opened or read.
 */
public class StoreException extends BackupException3
{
    /**
     * Carries only a message; there is no constructor that takes a cause.
     */
    public StoreException(String message)
    {
        super(message);
    }
}
