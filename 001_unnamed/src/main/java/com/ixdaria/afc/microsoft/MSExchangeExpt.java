package com.ixdaria.afc.microsoft;

/**
 * Base of the MS Exchange exceptions.
 */
public class MSExchangeExpt extends Exception
{
	public MSExchangeExpt(String msg)
	{
		super(msg);
	}

	/**
	 * The underlying exception is kept as the cause.
	 */
	public MSExchangeExpt(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
