package unnamed;

/**
 * Thrown when the user chooses to skip a file whose decryption failed during a restore.
 */
public class RestoreSkipException extends Exception
{
    public RestoreSkipException(String message)
    {
        // The message is the only detail this exception carries.
        super(message);
    }
}
