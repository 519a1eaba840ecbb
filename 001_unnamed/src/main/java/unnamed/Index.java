package unnamed;

/**
 * An index of a file table: the column it indexes and the suffix of its file.
 */
public interface Index extends DescribedValue
{
	String getExtension();

	/**
	 * The type code of the indexed column.
	 */
	int getType();
}
