package com.ixdaria.afc.microsoft;

/**
 * Thrown when the Exchange backup library cannot be loaded by this runtime.
 */
public class MSExchangeExpt$ExchangeFailLoadNativeDll extends MSExchangeExpt
{
	public MSExchangeExpt$ExchangeFailLoadNativeDll(String msg)
	{
		// This is a separate subclass so callers can tell a load failure from a missing Exchange.
		super(msg);
	}
}
