package unnamed;

/**
 * Thrown when a delta file cannot be read or merged.
 */
public class MergeException extends Exception
{
    /**
     * The message is the only detail carried; no cause is attached.
     */
    public MergeException(String message)
    {
        super(message);
    }
}
