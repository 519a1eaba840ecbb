package unnamed;

/**
 * This is a generic value object that is used to store an entry that consisting of a key and an
 * associated name / value pair.
 */
public class NamedValue
{
	private String key;
	private String value;
	private String label;

	/**
	 * Zero args constructor.
	 */
	public NamedValue()
	{
		;
	}

	/**
	 * Initialising constructor.
	 */
	public NamedValue(String key, String value, String label)
	{
		this.key = key;
		this.value = value;
		this.label = label;
	}

	/**
	 * Returns the object's key.
	 */
	public final String getKey()
	{
		return this.key;
	}

	/**
	 * Provides access to the object's value.
	 */
	public final String getValue()
	{
		return this.value;
	}

	/**
	 * Used to retrieve the human readable name associated with the value.
	 */
	public final String getLabel()
	{
		return this.label;
	}

	/**
	 * Overrides default equals behaviour to return true if the other entry has the same key.
	 */

	public final boolean equals(Object rhs)
	{
		boolean result = false;

		if (rhs != null)
		{
			if (rhs instanceof NamedValue)
			{
				NamedValue entry = (NamedValue) rhs;
				// Only keys are compared; value and label are ignored. A null key in this object
				// throws here.
				result = this.key.equals(entry.key);
			}
		}
		// Return.
		return result;
	}

	/**
	 * Returns a hash code based on the key, consistent with equals.
	 */

	public final int hashCode()
	{
		return (this.key == null) ? 0 : this.key.hashCode();
	}

	/**
	 * Returns the object's label.
	 */

	public final String toString()
	{
		// Returns the label, which is null if it was never set.
		return this.label;
	}

}
