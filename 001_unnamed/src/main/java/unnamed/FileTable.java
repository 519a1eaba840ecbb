package unnamed;

/**
 * A table of records kept in files.
 */
interface FileTable
{
	/**
	 * As an interface field it is public, static and final.
	 */
	boolean DEBUG = false;
}
