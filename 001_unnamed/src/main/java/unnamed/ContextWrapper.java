package unnamed;

/**
 * Barebone wrapper based on LocalDecryptCommand context.
 */
public class ContextWrapper extends ConfigNode
{
	/**
	 * It only holds the command; nothing here reads it.
	 */
	private final LocalDecryptCommand context;

	public ContextWrapper(final LocalDecryptCommand context)
	{
		this.context = context;
	}
}
