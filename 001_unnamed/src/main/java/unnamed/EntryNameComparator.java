package unnamed;

import java.util.Comparator;

/**
 * Orders index entries by their path.
 */
class EntryNameComparator implements Comparator
{
	public final int compare(Object o1, Object o2)
	{
		ChunkInfo c1 = (ChunkInfo) o1;
		ChunkInfo c2 = (ChunkInfo) o2;
		// Case-sensitive String order. A non-ChunkInfo argument throws ClassCastException.
		return c1.getFilePath().compareTo(c2.getFilePath());
	}
}
