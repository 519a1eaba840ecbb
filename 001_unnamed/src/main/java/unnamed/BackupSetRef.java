package unnamed;

/**
 * A backup set as restore and decrypt name it: its name, the folder it is read from, its id and
 * its application type.
 */
public class BackupSetRef
{
	private final String name;
	private final String dir;
	private final String id;
	private final String type;

	public BackupSetRef(String name, String dir, String id, String type)
	{
		this.name = name;
		this.dir = dir;
		this.id = id;
		this.type = type;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * These two return the same values as getName and getId.
	 */
	public final String getSetName()
	{
		return name;
	}

	public final String getDir()
	{
		return dir;
	}

	public final String getId()
	{
		return id;
	}

	public final String getBackupSetId()
	{
		return id;
	}

	public final String getType()
	{
		return type;
	}

	/**
	 * Lists and trees that show the ref display the set's name.
	 */
	public String toString()
	{
		return name;
	}
}
