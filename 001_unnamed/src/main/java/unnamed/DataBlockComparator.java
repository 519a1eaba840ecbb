package unnamed;

import java.util.Comparator;

/**
 * Orders blocks by the 16-bit hash key of their weak checksum, so blocks sharing a key stand
 * together, and then by offset, so the first such block of the file is tried first.
 */
class DataBlockComparator implements Comparator
{
	/**
	 * The owner is not used.
	 */
	DataBlockComparator(Object owner)
	{
	}

	public final int compare(Object a, Object b)
	{
		DataBlock blockA = (DataBlock) a;
		DataBlock blockB = (DataBlock) b;
		int keyA = DeltaGenerator.getHashKey(blockA);
		int keyB = DeltaGenerator.getHashKey(blockB);
		if (keyA != keyB)
		{
			// The keys are compared rather than subtracted, so no difference can overflow.
			return keyA < keyB ? -1 : 1;
		}
		// The offsets are longs; subtracting them and casting to int could flip the sign.
		if (blockA.getOffset() != blockB.getOffset())
		{
			return blockA.getOffset() < blockB.getOffset() ? -1 : 1;
		}
		// Zero only for blocks with the same key and the same offset.
		return 0;
	}
}
