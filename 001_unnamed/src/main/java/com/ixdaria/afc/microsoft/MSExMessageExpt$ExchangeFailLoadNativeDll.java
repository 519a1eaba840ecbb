package com.ixdaria.afc.microsoft;

/**
 * Thrown when the MAPI library cannot be loaded by this runtime (it needs a 32-bit one).
 */
public class MSExMessageExpt$ExchangeFailLoadNativeDll extends MSExchangeExpt
{
	/**
	 * This is a checked MSExchangeExpt, not the unchecked MSExMessageExpt.
	 */
	public MSExMessageExpt$ExchangeFailLoadNativeDll(String msg)
	{
		super(msg);
	}
}
