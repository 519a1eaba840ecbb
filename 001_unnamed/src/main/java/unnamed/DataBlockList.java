package unnamed;

import java.util.ArrayList;

/**
 * The blocks of the version a delta is made against.
 */
public class DataBlockList extends ArrayList
{
	/**
	 * The length of the shortest block, or 0 when there is none.
	 */
	public final int getSmallestLength()
	{
		int smallest = 0;
		for (int i = 0; i < size(); i++)
		{
			int length = ((DataBlock) get(i)).getLength();
			// The first block seeds the minimum; otherwise the starting 0 would always win.
			if (i == 0 || length < smallest)
			{
				smallest = length;
			}
		}
		return smallest;
	}
}
