package unnamed;

/**
 * One state of the configuration (the user's file, or a new one), kept by its ConfigStateSelector.
 */
class ConfigState
{
	/**
	 * The State that keeps this one. It is set once and never replaced.
	 */
	private final State owner;

	ConfigState(State owner)
	{
		this.owner = owner;
	}
}
