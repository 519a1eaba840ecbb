package unnamed;

/**
 * Event hub of the restore tab: the backup set tree on the left and the detail view on the right
 * register with it.
 */
public class ConfigContext extends ListenerSource
{
}
