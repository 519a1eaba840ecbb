package unnamed;

import java.util.Comparator;

class DeltaRecordComparator implements Comparator
{
	public final int compare (final Object o1, final Object o2)
	{
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		DeltaRecord record1 = (DeltaRecord) o1;
		DeltaRecord record2 = (DeltaRecord) o2;

		String fileName1 = record1.getPath();
		String fileName2 = record2.getPath();

		// Paths compare case-insensitively only on Windows.
		int result = (AppConfig.isWindows)? fileName1.compareToIgnoreCase (fileName2) : fileName1.compareTo (fileName2);
		if (result != 0) {
			return result;
		}  
		else {
			// same name, compare revision
			if ("".equals(record1.getRevision()) && "".equals(record2.getRevision()))
			{
				// no revision (reversed order)
				return (AppConfig.isWindows)? record2.getVersion().compareToIgnoreCase (record1.getVersion()) : record2.getVersion().compareTo (record1.getVersion());
			}
			else
			{
				// Descending order. Versions are compared only when both revisions are empty;
				// an empty revision sorts after any other.
				return (AppConfig.isWindows)? record2.getRevision().compareToIgnoreCase (record1.getRevision()) : record2.getRevision().compareTo (record1.getRevision());
			}
		}
	}
}
