package unnamed;

/**
 * The name 002 gives the base of the message bundles that number their keys.
 */
public class ResourceKeys extends LanguageBundle
{
    /**
     * Set once, from nextKey, when the class is initialised.
     */
    public static final String NETWORK_ERROR = nextKey();
}
