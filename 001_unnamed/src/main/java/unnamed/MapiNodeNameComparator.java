/*
 * Orders MAPI nodes case-insensitively by the display name MapiFolderNode resolves for each with
 * the held folder node; if either object is not a MAPINode the pair compares as equal.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;

import java.util.Comparator;

class MapiNodeNameComparator
	implements Comparator
{

	private final MapiFolderNode folderNode;

	MapiNodeNameComparator(MapiFolderNode mapifoldernode)
	{
		folderNode = mapifoldernode;
	}

	public final int compare(Object obj, Object obj1)
	{
		if(obj instanceof MAPINodes$MAPINode
				&& obj1 instanceof MAPINodes$MAPINode)
		{
			return MapiFolderNode.getDisplayNameOf(folderNode, (MAPINodes$MAPINode)obj)
					.compareToIgnoreCase(MapiFolderNode.getDisplayNameOf(folderNode, (MAPINodes$MAPINode)obj1));
		}
		else
		{
			return 0;
		}
	}
}
