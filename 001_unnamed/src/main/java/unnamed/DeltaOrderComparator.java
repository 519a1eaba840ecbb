package unnamed;

import java.util.Comparator;

/**
 * Orders deltas by the file they build on, then by job, oldest first.
 */
class DeltaOrderComparator implements Comparator
{
	public final int compare(Object o1, Object o2)
	{
		ChunkInfo c1 = (ChunkInfo) o1;
		ChunkInfo c2 = (ChunkInfo) o2;
		int result = c1.getBaseFile().compareTo(c2.getBaseFile());
		// Timestamps are compared as strings, so their format must sort in time order.
		return result != 0 ? result : c1.getTimestamp().compareTo(c2.getTimestamp());
	}
}
