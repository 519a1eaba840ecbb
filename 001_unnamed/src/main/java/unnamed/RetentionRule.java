package unnamed;

import java.util.ArrayList;

/**
 * The customized retention policy of a backup set: its entries (RetentionEntry), and whether a
 * job kept by one entry is not kept again by another (overlap removed).
 */
public class RetentionRule
{
	private ArrayList entries = new ArrayList();
	/**
	 * Overlap removal stays off until it is set.
	 */
	private boolean overlap = false;

	public final ArrayList getEntries()
	{
		return entries;
	}

	public final void setEntries(ArrayList entries)
	{
		// The list given is kept, not copied, so later changes to it show here.
		this.entries = entries;
	}

	public final boolean isOverlap()
	{
		return overlap;
	}

	public final void setOverlap(boolean overlap)
	{
		this.overlap = overlap;
	}
}
