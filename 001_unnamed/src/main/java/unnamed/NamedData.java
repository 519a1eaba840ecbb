/*
 * Declares access to a name, a byte array and a count.
 */
package unnamed;

public interface NamedData
{
	public abstract String getName();

	public abstract byte[] getBytes2();

	public abstract int getCount();
}
