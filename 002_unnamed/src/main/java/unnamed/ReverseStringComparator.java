package unnamed;

import java.util.Comparator;

/**
 *A caseless comparator for the NameList class, in reverse order.
 */
class ReverseStringComparator implements Comparator
{
	ReverseStringComparator(NameList parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Compares a null argument as equal to anything.
	 */
	public final int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
			return 0;
		
		final String o1Local = (String) o1;
		final String o2Local = (String) o2;
		
		// The arguments are swapped to give descending, case-insensitive order.
		return o2Local.compareToIgnoreCase(o1Local);
	}
	
	private final NameList parent;
}
