package unnamed;

/**
 *An exception to indicate an invalid attempt to login into the server.
 */
public class LoginFailedException extends Exception
{
	/**
	 * Creates a default login failed exception.
	 */
	public LoginFailedException()
	{
		// The no-argument form uses a fixed English message.
		super("Unspecified login exception");
	}
	
	/**
	 * Creates a login failed exception with a specified message.
	 * @param msg The specified message.
	 */
	public LoginFailedException(String msg)
	{
		super(msg);
	}

	static final Resources getResources()
	{
		return LoginFailedException.resources;
	}

	/**
	 * The client's messages, the bundle AppContext holds too.
	 */
	static private Resources resources = new Resources("ObmcoreRes");
}
