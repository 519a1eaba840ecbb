package unnamed;

import java.io.IOException;

/**
 * Thrown when a backup set cannot be read or prepared for a run.
 */
public class BackupException4 extends IOException
{
    public BackupException4(String message)
    {
        // As an IOException, it passes through methods that declare IOException.
        super(message);
    }
}
