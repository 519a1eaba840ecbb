package unnamed;

/**
 * Where DeltaReader found a unit: the file position after it, the data position after it, and
 * the unit.
 */
class DeltaCacheEntry
{
	private final long filePos;
	private final long dataPos;
	private final DeltaUnit unit;

	/**
	 * Fixed once built; both positions are after the unit, so reading goes on from them.
	 */
	DeltaCacheEntry(long filePos, long dataPos, DeltaUnit unit)
	{
		this.filePos = filePos;
		this.dataPos = dataPos;
		this.unit = unit;
	}

	final long getFilePos()
	{
		return filePos;
	}

	final long getDataPos()
	{
		return dataPos;
	}

	final DeltaUnit getUnit()
	{
		return unit;
	}
}
