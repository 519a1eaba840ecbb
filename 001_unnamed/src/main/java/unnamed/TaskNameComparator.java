package unnamed;

import java.util.Comparator;

/**
 * Orders the full copies a decrypt task writes by their path.
 */
class TaskNameComparator implements Comparator
{
	private final DecryptFileTask owner;

	TaskNameComparator(DecryptFileTask owner)
	{
		this.owner = owner;
	}

	public final int compare(Object o1, Object o2)
	{
		// Both must be ChunkInfo, else ClassCastException. owner plays no part in the order.
		return ((ChunkInfo) o1).getFilePath().compareTo(((ChunkInfo) o2).getFilePath());
	}
}
