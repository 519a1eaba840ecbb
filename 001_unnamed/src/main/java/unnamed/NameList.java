package unnamed;

import java.util.Vector;

/**
 * A list of names.
 */
public class NameList extends Vector
{
	public NameList(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public final void addName(String name)
	{
		addElement(new NamedEntry(name, name));
	}

	public final NamedEntry getEntry(int i)
	{
		return (NamedEntry) elementAt(i);
	}
}
