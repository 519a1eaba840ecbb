package unnamed;

/**
 * An event of a file tree or view: its source and the item it concerns.
 */
public class FileEvent extends TaskEvent
{
	public FileEvent(Object source, Object item)
	{
		super(source, item);
	}

	public final Object getItem()
	{
		// The item is the event's data, so getItem and getData give the same object.
		return getData();
	}
}
