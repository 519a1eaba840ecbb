package unnamed;

import java.io.IOException;

/**
 * Thrown when a block or parameter list read back does not have the expected layout.
 */
public class BlockCorruptionException extends IOException
{
    public BlockCorruptionException(String message)
    {
        // As an IOException it goes through every read path that already throws IOException.
        super(message);
    }
}
