package unnamed;

/**
 * Thrown when a reply or list read from the server is not in the expected format.
 */
public class DataFormatException extends Exception
{
    /**
     * Carries only a message; no cause is chained.
     */
    public DataFormatException(String message)
    {
        super(message);
    }
}
