package unnamed;

/**
 * Thrown when a cipher for decryption cannot be set up from the backup set's settings.
 */
public class DecryptException extends Exception
{
    /**
     * Carries only a message; no cause is kept.
     */
    public DecryptException(String message)
    {
        super(message);
    }
}
