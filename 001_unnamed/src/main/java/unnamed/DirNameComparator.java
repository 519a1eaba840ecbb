package unnamed;

import java.util.Comparator;

/**
 * Orders the backup folders of a local copy newest first: "Current", then the dated folders
 * (named yyyy-MM-dd-HH-mm-ss) from the latest down.
 */
class DirNameComparator implements Comparator
{
	public final int compare(Object o1, Object o2)
	{
		// Reversed String order. Dated names come latest first, and "Current" comes before them
		// because letters sort after digits.
		return o2.toString().compareTo(o1.toString());
	}
}
