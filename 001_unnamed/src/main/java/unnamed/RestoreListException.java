package unnamed;

/**
 * Thrown when a restore list from the server holds an unexpected tag.
 */
public class RestoreListException extends Exception
{
    public RestoreListException(String message)
    {
        // The message is the only detail this exception carries.
        super(message);
    }
}
