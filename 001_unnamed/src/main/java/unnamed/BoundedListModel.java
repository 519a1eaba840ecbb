/*
 * List model that holds at most maxSize items and drops the oldest once full; the default of -1
 * never equals a size, so the list grows without limit.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class BoundedListModel extends AbstractListModel
{

	ArrayList items = new ArrayList();

	int       maxSize = -1;

	public BoundedListModel()
	{
		super();
	}

	public BoundedListModel(int max)
	{
		this();
		this.maxSize = max;
	}

	public synchronized final void addItem(Object o)
	{
		int size = getSize();
		if (size == maxSize)
		{
			items.remove(0);
		}
		else
		{
			size++;
		}

		items.add(o);
		// Reports the whole range from 0 to size as changed, because removing the head shifts
		// every index.
		fireContentsChanged(this, 0, size);

	}

	public synchronized final Object getElementAt(int index)
	{
		return items.get(index);
	}

	public final int getSize()
	{
		return items.size();
	}
}
