package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPIMailNode;

import java.util.Comparator;

/**
 * Sorts the messages of the Outbox and Sent Items by the date they were sent, newest first.
 */
class MapiMessageComparator
	implements Comparator
{

	MapiMessageComparator(MapiFolderNode mapifoldernode)
	{
	}

	public final int compare(Object obj, Object obj1)
	{
		if(obj instanceof MAPINodes$MAPIMailNode
				&& obj1 instanceof MAPINodes$MAPIMailNode)
		{
			long date = ((MAPINodes$MAPIMailNode)obj).getSendDate();
			long date1 = ((MAPINodes$MAPIMailNode)obj1).getSendDate();
			// Compares with < and == rather than subtracting, so no long overflow can flip the
			// sign. The later send date sorts first.
			return date1 < date ? -1 : (date1 == date ? 0 : 1);
		}
		else
		{
			// Items that are not messages keep their order.
			return 0;
		}
	}
}
