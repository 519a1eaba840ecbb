package com.ixdaria.afc.microsoft;

/**
 * Base of the MS SQL Server exceptions.
 */
public class SQLServerExpt extends Exception
{
	public SQLServerExpt(String msg)
	{
		// This is checked, so getInstance callers must handle both subclasses.
		super(msg);
	}
}
