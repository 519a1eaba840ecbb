package unnamed;

import java.util.Comparator;

/**
 * Orders full copies by path, then by job, oldest first: a job name sorts in time order, and
 * "Current" after every dated one.
 */
class FullOrderComparator implements Comparator
{
	public final int compare(Object o1, Object o2)
	{
		ChunkInfo c1 = (ChunkInfo) o1;
		ChunkInfo c2 = (ChunkInfo) o2;
		int result = c1.getFilePath().compareTo(c2.getFilePath());
		// Ties on path are broken by timestamp. Equal path and timestamp compare as 0.
		return result != 0 ? result : c1.getTimestamp().compareTo(c2.getTimestamp());
	}
}
