/*
 * Sorts point-in-time rows so that a row named Current, in any letter case, comes after every
 * other row. Other rows are ordered oldest first by the timestamp parsed from their names.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

/**
* Orders point-in-time rows by their timestamp names, with "Current" sorted last.
*/
class BackupSetNameComparator implements Comparator
{
	private final RestoreFileTask task;

	BackupSetNameComparator(RestoreFileTask aSuper) {
		task = aSuper;
	}

	public final int compare(Object o1, Object o2)
	{
		// A null on either side counts as equal, so the caller's order is kept for that pair.
		if (o1 == null || o2 == null)
		{
			return 0;
		}
		else
		{
			PitRow info1 = (PitRow) o1;
			PitRow info2 = (PitRow) o2;

			String backupSetName1 = info1.getSnapshotName();
			String backupSetName2 = info2.getSnapshotName();

			// Exactly one side named Current decides the result on its own, and no date is parsed.
			// For example, "current" against a timestamp name returns 1.
			if ("Current".toLowerCase().equals(backupSetName1.toLowerCase())
					&& !"Current".toLowerCase().equals(backupSetName2.toLowerCase()))
				return 1;
			else if (!"Current".toLowerCase().equals(backupSetName1.toLowerCase())
					&& "Current".toLowerCase().equals(backupSetName2.toLowerCase()))
				return -1;
			else
			{
				Date date1 = DateUtil.parse(backupSetName1, "yyyy-MM-dd-HH-mm-ss");

				Date date2 = DateUtil.parse(backupSetName2, "yyyy-MM-dd-HH-mm-ss");

				// When date1 is later, 1 moves o1 after o2. This gives ascending time order.
				if (date2.getTime() < date1.getTime())
					return 1;
				else
					return -1;
			}
		}
	}
}
