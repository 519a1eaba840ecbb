/*
 * Signals that Exchange is not installed; the no-argument form takes its localized message from
 * the EXCHANGE_NOT_INSTALLED key.
 */
package com.ixdaria.afc.microsoft;

public class MSExMessageExpt$ExchangeNotInstalled extends MSExchangeExpt
{
	public MSExMessageExpt$ExchangeNotInstalled()
	{
		this(MSExMessageExpt._access$000().getText(MSExMessageRes.EXCHANGE_NOT_INSTALLED));
	}
	
	public MSExMessageExpt$ExchangeNotInstalled(String msg)	
	{	
		super(msg);
	}

	public MSExMessageExpt$ExchangeNotInstalled(String msg, Throwable cause)	
	{	
		super(msg, cause);
	}
}
