/*
 * Signals a suspended user; the no-argument form takes its message from the USER_SUSPENDED
 * resource.
 */
package unnamed;

public class UserSuspendedException extends BackupException2
{

    public UserSuspendedException()
    {
        this(BackupException2.getResources().getString("USER_SUSPENDED"));
    }

    public UserSuspendedException(String message)
    {
        super(message);
    }
}
