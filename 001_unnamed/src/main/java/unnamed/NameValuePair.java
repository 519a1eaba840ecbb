package unnamed;

/**
 * A choice of a list or combo box: the name is the code the program keeps (a language code, a
 * mode), the value the text shown for it.
 */
public class NameValuePair
{
	private String name;
	private String value;

	public NameValuePair()
	{
	}

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getValue()
	{
		return value;
	}

	public final String toString()
	{
		// Lists and combo boxes show the value, not the code.
		return value;
	}

	/**
	 * The index of the pair named name, or -1 when there is none.
	 */
	public static final int indexOfName(NameValuePair[] pairs, String name)
	{
		for (int i = 0; pairs != null && i < pairs.length; i++)
		{
			// A null name matches a pair whose name is null. A null array gives -1.
			if (pairs[i].getName() == null ? name == null : pairs[i].getName().equals(name))
			{
				return i;
			}
		}
		return -1;
	}
}
