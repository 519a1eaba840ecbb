package unnamed;

import java.util.Comparator;

/**
 * Orders the entries a decrypt restores by their path, then by job.
 */
class RestoreDecryptComparator implements Comparator
{
	private final RestoreDecryptTask owner;

	RestoreDecryptComparator(RestoreDecryptTask owner)
	{
		this.owner = owner;
	}

	public final int compare(Object o1, Object o2)
	{
		ChunkInfo c1 = (ChunkInfo) o1;
		ChunkInfo c2 = (ChunkInfo) o2;
		int result = c1.getFilePath().compareTo(c2.getFilePath());
		// Entries with the same path are then ordered by timestamp, so the versions of one file
		// stay together.
		return result != 0 ? result : c1.getTimestamp().compareTo(c2.getTimestamp());
	}
}
