/*
 * Sorts arrays in place: sortByName orders by name ignoring case, and sortByType puts directories
 * ahead of all other items, then orders each group by name. A null array is left alone.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the entries of a file tree by name (case-insensitively) or, with folders first, by type.
 */
public class ArrayUtil
{
	private static final Comparator BY_NAME = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			return nameOf(a).compareToIgnoreCase(nameOf(b));
		}
	};

	private static final Comparator BY_TYPE = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			boolean dirA = a instanceof File && ((File) a).isDirectory();
			boolean dirB = b instanceof File && ((File) b).isDirectory();
			return dirA != dirB ? (dirA ? -1 : 1) : BY_NAME.compare(a, b);
		}
	};

	private static final String nameOf(Object o)
	{
		// A File with an empty name, such as the root "/", falls back to its string form; a
		// non-File item is compared by String.valueOf.
		if (o instanceof File && ((File) o).getName().length() > 0)
			return ((File) o).getName();
		return String.valueOf(o);
	}

	public static final void sortByName(Object[] items)
	{
		if (items != null)
			Arrays.sort(items, BY_NAME);
	}

	public static final void sortByType(Object[] items)
	{
		if (items != null)
			Arrays.sort(items, BY_TYPE);
	}

	public static final void sort(Object[] items) { sortByName(items); }
}
