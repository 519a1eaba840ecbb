package unnamed;

/**
 * Thrown when the user stops a restore or decryption.
 */
public class CancelledException extends Exception
{
    public CancelledException(String message)
    {
        super(message);
    }
}
