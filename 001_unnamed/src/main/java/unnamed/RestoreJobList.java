package unnamed;

import java.util.Vector;

/**
 * The backup jobs of a backup set on the server, each held as a TextValue.
 */
public class RestoreJobList extends Vector
{
	public RestoreJobList(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public final void addName(String name)
	{
		addElement(new TextValue(name));
	}

	/**
	 * The list of that one job.
	 */
	public final RestoreJobList getJob(int i)
	{
		// Capacity 1, growing by 1, for the one job copied from index i.
		RestoreJobList job = new RestoreJobList(1, 1);
		job.addElement(elementAt(i));
		return job;
	}

	public final String getJobId()
	{
		// The first element's value. An empty list throws.
		return ((TextValue) elementAt(0)).getValue();
	}
}
