package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;

/**
 * Thrown when a Lotus Notes/Domino database step (such as setting the backup mode) fails; it keeps
 * the failure that caused it.
 */
public class BackupException extends LotusExpt
{
    public BackupException(String message, Throwable cause)
    {
        // The cause is kept, so the underlying failure can still be reported.
        super(message, cause);
    }
}
