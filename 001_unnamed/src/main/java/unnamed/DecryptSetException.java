package unnamed;

/**
 * Thrown when the backup set information of a local copy holds an unexpected tag.
 */
public class DecryptSetException extends Exception
{
    /**
     * Carries only a message; no cause is kept.
     */
    public DecryptSetException(String message)
    {
        super(message);
    }
}
