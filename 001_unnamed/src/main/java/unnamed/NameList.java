package unnamed;

import java.util.Vector;

/**
 * A list of names, each held as a TextValue, as the restore tree reads the jobs.
 */
public class NameList extends Vector
{
	public NameList(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public final void addName(String name)
	{
		addElement(new TextValue(name));
	}

	public final NamedEntry getEntry(int i)
	{
		// The name serves as both the key and the shown text of the entry.
		String name = elementAt(i).toString();
		return new NamedEntry(name, name);
	}
}
