package unnamed;

import java.io.IOException;

/**
 * Thrown when a data file or its extension file does not start with a known header.
 */
public class IncorrectHeaderException extends IOException
{
    public IncorrectHeaderException(String message)
    {
        super(message);
    }
}
