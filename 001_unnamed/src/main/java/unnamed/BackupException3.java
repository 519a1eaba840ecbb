package unnamed;

import java.io.IOException;

/**
 * Thrown when a file table or data file is used in a state that does not allow it.
 */
public class BackupException3 extends IOException
{
    public BackupException3(String message)
    {
        // As an IOException, it reaches the callers of file reads and writes.
        super(message);
    }
}
