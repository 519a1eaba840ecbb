package unnamed;

/**
 * Thrown when a configuration file holds an entry that cannot be read.
 */
public class ConfigException extends Exception
{
    public ConfigException(String message)
    {
        super(message);
    }
}
