package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPIMailNode;

import java.util.Comparator;

/**
 * Sorts the items of a folder by the date they were received, newest first.
 */
class MapiItemComparator
	implements Comparator
{

	MapiItemComparator(MapiFolderNode mapifoldernode)
	{
	}

	public final int compare(Object obj, Object obj1)
	{
		if(obj instanceof MAPINodes$MAPIMailNode
				&& obj1 instanceof MAPINodes$MAPIMailNode)
		{
			long date = ((MAPINodes$MAPIMailNode)obj).getRecDate();
			long date1 = ((MAPINodes$MAPIMailNode)obj1).getRecDate();
			// Reversed order: the later receive date sorts first. Equal dates give 0, so a stable
			// sort keeps their order.
			return date1 < date ? -1 : (date1 == date ? 0 : 1);
		}
		else
		{
			// Items that are not messages keep their order.
			return 0;
		}
	}
}
