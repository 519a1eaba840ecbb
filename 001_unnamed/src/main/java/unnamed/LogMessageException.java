package unnamed;

/**
 * Carries the message of a socket failure to the server log.
 */
public class LogMessageException extends Exception
{
    /**
     * A checked Exception, so callers must catch or declare it.
     */
    public LogMessageException(String message)
    {
        super(message);
    }
}
