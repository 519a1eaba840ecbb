package unnamed;

import java.io.IOException;

/**
 * Thrown when a data file starts with the extension header (5B) where the main header belongs.
 */
public class Header5BException extends IOException
{
    public Header5BException(String message)
    {
        // The message becomes the IOException's detail unchanged.
        super(message);
    }
}
