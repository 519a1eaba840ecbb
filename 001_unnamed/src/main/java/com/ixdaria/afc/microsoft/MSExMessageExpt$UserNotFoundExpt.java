package com.ixdaria.afc.microsoft;

/**
 * Thrown when the user of a mailbox path is not found on the Exchange server.
 */
public class MSExMessageExpt$UserNotFoundExpt extends MSExchangeExpt
{
	public MSExMessageExpt$UserNotFoundExpt()
	{
		// This has fixed text and is a checked MSExchangeExpt, not an MSExMessageExpt.
		super("User not found");
	}
}
