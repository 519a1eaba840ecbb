/*
 * Entry point that calls an empty initialization method and prints any exception's stack trace.
 */
package unnamed;

public class RunDebug extends ObmCallInterface
{
	public final static void main(String[] pArguments)
	{
		try
		{
			initDebug();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return;
	}
	
	private static final void initDebug()
	{
	}
}
