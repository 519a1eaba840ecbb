package com.ixdaria.obc.core.bset.file;

/**
 * Thrown when a volume shadow copy cannot be made or used.
 */
public class ShadowExpt extends Exception
{
	/**
	 * Checked, so callers must catch or declare it; the message is the thrower's.
	 */
	public ShadowExpt(String msg)
	{
		super(msg);
	}
}
