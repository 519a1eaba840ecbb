package unnamed;

/**
 * Thrown when a delta merge or a decryption task is interrupted.
 */
public class TaskInterruptedException extends MergeException
{
    /**
     * A MergeException, so callers that catch MergeException also catch an interruption.
     */
    public TaskInterruptedException(String message)
    {
        super(message);
    }
}
