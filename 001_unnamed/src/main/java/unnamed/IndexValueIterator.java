package unnamed;

/**
 * An index walk that a row iterator holds until it is closed.
 */
class IndexValueIterator extends IndexIterator
{
	public IndexValueIterator(CacheOwner index, String value)
	{
		super(index, value, true);
	}

	public final void close()
	{
		// After close, hasNext returns false and next throws NoSuchElementException.
		release();
	}
}
