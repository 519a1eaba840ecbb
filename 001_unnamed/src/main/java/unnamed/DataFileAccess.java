package unnamed;

/**
 * The row file of a file table.
 */
interface DataFileAccess
{
	/**
	 * An interface field is always static and final, so this flag is fixed at false.
	 */
	boolean DEBUG = false;
}
