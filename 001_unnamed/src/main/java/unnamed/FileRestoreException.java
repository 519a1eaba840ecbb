package unnamed;

import java.io.IOException;

/**
 * Thrown when one file of a local decryption cannot be restored.
 */
public class FileRestoreException extends IOException
{
    /**
     * An IOException, so it passes through the I/O throws clauses of its callers.
     */
    public FileRestoreException(String message)
    {
        super(message);
    }
}
