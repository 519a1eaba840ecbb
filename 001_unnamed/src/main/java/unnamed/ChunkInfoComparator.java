/*
 * Orders ChunkInfo objects by sort key, then by secondary key on ties; a null on either side
 * compares as equal.
 */
package unnamed;

import java.util.Comparator;

class ChunkInfoComparator implements Comparator
{
	public final int compare (final Object o1, final Object o2)
	{
		if (o1 == null || o2 == null) {
			return 0;
		}

		ChunkInfo i1 = (ChunkInfo) o1;
		ChunkInfo i2 = (ChunkInfo) o2;

		int result = i1.getSortKey().compareTo(i2.getSortKey());
		if (result != 0) {
			return result;
		}
		return i1.getSecondarySortKey().compareTo(i2.getSecondarySortKey());
	}
}
