package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The time zone ids a user can choose, sorted.
 */
public class TimeZoneUtil
{
	public static final List getTimeZoneList()
	{
		String[] ids = TimeZone.getAvailableIDs();
		Arrays.sort(ids);
		// A fixed-size list backed by the sorted array, so add or remove throws.
		return Arrays.asList(ids);
	}
}
