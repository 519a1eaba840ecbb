package unnamed;

/**
 * One entry of a customized retention policy: keep the last copies jobs of each period of its
 * type ("DAILY", "WEEKLY", "MONTHLY" or "YEARLY").
 */
public class RetentionEntry
{
	public static final String[] TYPES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

	// The message keys of the types' names.
	static final String[] TYPE_TEXTS = {"RETENTION_DAILY", "RETENTION_WEEKLY", "RETENTION_MONTHLY", "RETENTION_YEARLY"};

	private String name = "";
	private String type = "DAILY";
	/**
	 * A new entry keeps one job for each day.
	 */
	private int copies = 1;

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getType()
	{
		return type;
	}

	public final void setType(String type)
	{
		this.type = type;
	}

	public final int getCopies()
	{
		return copies;
	}

	public final void setCopies(int copies)
	{
		this.copies = copies;
	}

	/**
	 * The name doubles as the description.
	 */
	public final String getDescription()
	{
		return name;
	}
}
