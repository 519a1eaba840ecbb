package unnamed;

import java.io.EOFException;
import java.io.File;

/**
 * A record store that is open, and empty, from the moment it is made: the trees and change lists
 * of one run.
 */
public class RestoreTree extends RecordStore
{
	public RestoreTree(File folder, String name, FileTableEntry prototype, int bucketDepth)
		throws BackupException3
	{
		super(folder, name, prototype, bucketDepth);
		try
		{
			open();
		}
		catch (EOFException e)
		{
			// Callers see a StoreException in place of the EOFException from open.
			throw new StoreException(e.getMessage());
		}
	}
}
