package com.ixdaria.afc.microsoft;

/**
 * Thrown when a MAPI call on an Exchange mailbox fails; the MAPI session may then be restarted.
 * The native MAPI calls raise it from methods that declare nothing (restoreMessage), and their
 * callers catch it there, so it is unchecked. Its pieces take their texts from the Exchange
 * message bundle.
 */
public class MSExMessageExpt extends RuntimeException
{
	/**
	 * One bundle serves the whole family and is made when the class loads.
	 */
	private static final MSExMessageRes res = new MSExMessageRes();

	public MSExMessageExpt(String msg)
	{
		super(msg);
	}

	static final MSExMessageRes _access$000()
	{
		return res;
	}
}
