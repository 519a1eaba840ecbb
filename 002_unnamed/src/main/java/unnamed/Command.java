package unnamed;

public class Command
{
	private String name;
	private String type;
	private String argument;
	private String target;

	/**
	 * Private, so every Command must be built with all four fields.
	 */
	private Command()
	{
	}

	public Command(String theName, String theType, String theArgument, String theTarget)
	{

		name = theName;
		type = theType;
		argument = theArgument;
		target = theTarget;
	}

	public final String getName()
	{

		return name;
	}

	public final String getType()
	{

		return type;
	}

	public final String getArgument()
	{

		return argument;
	}

	public final String getTarget()
	{
		return target;
	}

	public final String toString()
	{

		// Returns fixed text, not the field values.
		return "Command";
	}

	// A pre- or post-backup command of a backup set: the argument is the command line and the
	// target the folder it runs in.
	public final String getCommand()
	{
		return argument;
	}

	public final String getWorkingDir()
	{
		return target;
	}

	public final String getWorkingDirectory()
	{
		return target;
	}
}
