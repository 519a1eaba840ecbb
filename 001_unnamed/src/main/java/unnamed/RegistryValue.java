package unnamed;

/**
 * A value or sub key ("SUB_KEY") read from the Windows registry.
 */
public class RegistryValue
{
	private final String keyPath;
	/**
	 * The registry value type name, or "SUB_KEY" for a sub key.
	 */
	private final String type;

	public RegistryValue(String keyPath, String type)
	{
		this.keyPath = keyPath;
		this.type = type;
	}

	public final String getKeyPath()
	{
		return keyPath;
	}

	public final String getType()
	{
		return type;
	}
}
