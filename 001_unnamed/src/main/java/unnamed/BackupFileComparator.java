package unnamed;

import java.util.Comparator;

/**
 * <li> A file of type index 0 comes before a file of any other type index.
 * <li> If they are not for the same path, use path order.
 * <li> Files of the same path and type index 0 are sorted by their min/max job time only.
 * <li> Otherwise type index 1 comes first, then type index 2, then job string order, then type index order.
 */
public final class BackupFileComparator implements Comparator
{
	private final boolean isSpecialType(BackupFile backupFile)
	{
		return (backupFile.getTypeIndex(backupFile) == 3 ||
				backupFile.getTypeIndex(backupFile) == 4 ||
				backupFile.getTypeIndex(backupFile) == 5);
	}

	/**
	 * Objects that are null or not BackupFile compare as equal.
	 */
	public int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
		{
			return 0;
		}

		if (!(o1 instanceof BackupFile))
		{
			return 0;
		}

		if (!(o2 instanceof BackupFile))
		{
			return 0;
		}

		BackupFile bf1 = (BackupFile) o1;
		BackupFile bf2 = (BackupFile) o2;

		String path1 = bf1.getClientPath();
		String path2 = bf2.getClientPath();

		// A null client path sorts as the empty string, which comes before every other path.
		if (path1 == null)
		{
			path1 = "";
		}
		if (path2 == null)
		{
			path2 = "";
		}

		int comp = path1.compareTo(path2);

		byte type1 = bf1.getTypeIndex(bf1);
		byte type2 = bf2.getTypeIndex(bf2);

		long jobTime1 = bf1.getJobTime(bf1);
		long jobTime2 = bf2.getJobTime(bf2);

		// Both being min or max values cannot be ordered
		boolean isMin1 = jobTime1 == 19700100999999L;
		boolean isMax1 = jobTime1 == Long.MAX_VALUE;

		boolean isMin2 = jobTime2 == 19700100999999L;
		boolean isMax2 = jobTime2 == Long.MAX_VALUE;

		// Comparing two bound markers with each other is treated as a programming error.
		if ((isMin1 || isMax1) && (isMin2 || isMax2))
		{
			String message = "[BFS.BackupFileComparator] Both o1 and o2 are min/max values. o1=" + bf1.toString() + " o2=" + bf2.toString();
			throw new RuntimeException(message);
		}

		if ((type1 == type2) && (comp == 0))
		{
			if (type1 == 0)
			{
				if (jobTime1 == 19700100999999L)
				{
					return -1;
				}
				if (jobTime2 == Long.MAX_VALUE)
				{
					return -1;
				}
				if (jobTime1 == Long.MAX_VALUE)
				{
					return 1;
				}
				if (jobTime2 == 19700100999999L)
				{
					return 1;
				}
				return 0;
			}
			else if (!isSpecialType(bf1))
			{
				return 0;
			}
			else if (jobTime1 == jobTime2)
			{
				return 0;
			}
		}

		if ((type1 == 0) || (type2 == 0))
		{
			if ((type1 == 0) && (type2 == 0))
			{
				return comp;
			}
			// Type 0 comes before every other type, whatever the path.
			return ((type1 != 0) ? 1 : -1);
		}
		else if (comp != 0)
		{
			return comp;
		}

		if (type1 == 1)
		{
			return -1;
		}
		else if (type2 == 1)
		{
			return 1;
		}

		if (type1 == 2)
		{
			return -1;
		}
		else if (type2 == 2)
		{
			return 1;
		}

		comp = bf1.getJobString().compareTo(bf2.getJobString());
		if (comp != 0)
		{
			return comp;
		}

		// Equal types end up returning 1, so this final step is not symmetric.
		if (type1 < type2)
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}
}
