package unnamed;

/**
 * No-op base of the listeners that react to only a few BackupSetEvent callbacks.
 */
public abstract class TaskListenerAdapter extends AbstractLogListener
{
}
