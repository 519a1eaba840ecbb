package unnamed;

import java.io.IOException;

/**
 * Thrown when a log write is given a stream of a type it cannot write.
 */
public class LogException extends IOException
{
    /**
     * As an IOException, it is caught by callers that handle any I/O failure.
     */
    public LogException(String message)
    {
        super(message);
    }
}
