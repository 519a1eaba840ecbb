package com.ixdaria.afc.microsoft;

/**
 * Thrown when a MAPI call on an Exchange mailbox fails; the MAPI session may then be restarted.
 * Its pieces take their texts from the Exchange message bundle.
 */
public class MSExMessageExpt extends Exception
{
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
