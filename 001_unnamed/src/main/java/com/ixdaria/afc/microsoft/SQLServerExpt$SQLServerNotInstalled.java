package com.ixdaria.afc.microsoft;

/**
 * Thrown when no SQL Server is installed on this machine.
 */
public class SQLServerExpt$SQLServerNotInstalled extends SQLServerExpt
{
	public SQLServerExpt$SQLServerNotInstalled(String msg)
	{
		// This is thrown only after the library has loaded, since the check is native.
		super(msg);
	}
}
