package com.ixdaria.afc.microsoft;

/**
 * Base of the Windows System State exceptions.
 */
public class SystemStateExpt extends Exception
{
	/**
	 * Checked, so callers must catch or declare it; subclasses name the particular failure.
	 */
	public SystemStateExpt(String msg)
	{
		super(msg);
	}
}
