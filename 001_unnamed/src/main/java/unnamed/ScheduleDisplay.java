package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.util.Arrays;

/**
 * A row of the retention entry list: the entry's name, type and the copies it keeps.
 */
class ScheduleDisplay
{
	private final RetentionPanel owner;
	private final RetentionEntry entry;

	ScheduleDisplay(RetentionPanel owner, RetentionEntry entry)
	{
		this.owner = owner;
		this.entry = entry;
	}

	public final RetentionEntry getSchedule()
	{
		return entry;
	}

	public final String toString()
	{
		// The type's label is found by the position of the type in TYPES, so TYPE_TEXTS must keep
		// the same order. A type missing from TYPES gives index -1 and the lookup throws.
		return UIRes.instance.format("RETENTION_ENTRY", entry.getDescription(),
			UIRes.instance.getString(RetentionEntry.TYPE_TEXTS[Arrays.asList(RetentionEntry.TYPES).indexOf(entry.getType())]), Integer.toString(entry.getCopies()));
	}
}
