package unnamed;

/**
 * Thrown when a buffer size is not one of the sizes offered.
 */
public class InvalidBufferSizeException extends Exception
{
    public InvalidBufferSizeException(int bufferSize)
    {
        super("Invalid buffer size: " + bufferSize);
    }
}
