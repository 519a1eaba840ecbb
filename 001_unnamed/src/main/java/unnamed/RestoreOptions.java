package unnamed;

/**
 * The decrypt event hub under the name Decrypt and the progress dialog give it.
 */
public class RestoreOptions extends EventDispatcher
{
}
